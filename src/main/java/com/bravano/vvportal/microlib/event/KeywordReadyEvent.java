package com.bravano.vvportal.microlib.event;

/**
 * Posted when the saved search keywords were reloaded and the page list should show them.
 */
public class KeywordReadyEvent {
}
