package com.bravano.vvportal.multimedia.event;

/**
 * Asks the media controls to refresh.
 */
public class RefreshViewEvent {
}
