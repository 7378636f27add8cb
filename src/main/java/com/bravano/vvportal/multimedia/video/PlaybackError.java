package com.bravano.vvportal.multimedia.video;

/**
 * A playback failure reported by the media service to its listeners.
 */
public class PlaybackError {
}
