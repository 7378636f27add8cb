package com.bravano.vvportal.multimedia.event;

/**
 * Asks the store to end the media session and remove the media controls.
 */
public class PlaybackEvent {
}
