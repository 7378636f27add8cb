package com.bravano.vvportal.microlib.event;

/**
 * Posted when the micro library category data was stored and the category picker should reload it.
 */
public class CateDataEvent {
}
