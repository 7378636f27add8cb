package com.bravano.vvportal.course.event;

/**
 * Posted by the media service when playback has stopped.
 */
public class PlaybackStoppedEvent {
}
