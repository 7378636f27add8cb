package com.bravano.vvportal.microlib.event;

/**
 * Posted when the content of the current micro library page was stored.
 */
public class PageDataEvent {
}
