package com.bravano.vvportal.holder;

/**
 * Posted when the learning records were sent to the server.
 */
public class RecordPostEvent {
}
