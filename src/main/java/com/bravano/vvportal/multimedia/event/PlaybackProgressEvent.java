package com.bravano.vvportal.multimedia.event;

/**
 * Posted when the book opened again is the one being played, so only its progress is refreshed.
 */
public class PlaybackProgressEvent {
}
