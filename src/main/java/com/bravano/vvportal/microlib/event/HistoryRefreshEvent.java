package com.bravano.vvportal.microlib.event;

/**
 * Posted when the viewed-item history was reloaded and the history list should redraw.
 */
public class HistoryRefreshEvent {
}
