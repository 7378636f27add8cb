/*
 * Immutable stop request; the no-argument constructor gives a non-forced stop, the same as passing
 * false.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * Asks for playback to stop; forced says the user stopped it on purpose.
 */
public class PlaybackStopEvent {
    public final boolean forced;

    public PlaybackStopEvent(boolean forced) {
        this.forced = forced;
    }

    public PlaybackStopEvent() {
        this.forced = false;
    }
}
