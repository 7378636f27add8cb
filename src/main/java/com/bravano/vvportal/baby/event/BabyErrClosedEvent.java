package com.bravano.vvportal.baby.event;

/**
 * Posted when the baby error alert was closed.
 */
public class BabyErrClosedEvent {
}
