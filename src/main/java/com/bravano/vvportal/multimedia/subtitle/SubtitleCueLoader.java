/*
 * Gives the video screens a null-tolerant front to SubtitleLoader.findSubtitleItem for finding a
 * cue at a play position.
 */
package com.bravano.vvportal.multimedia.subtitle;

/**
 * Finds the cue of a subtitle that is shown at a play position (ms), for the video screens that
 * look it up off the main thread.
 */
public final class SubtitleCueLoader {

    private SubtitleCueLoader() {
    }

    /** The cue at the position; null when no cue is shown then. */
    public static SubtitleItem loadCue(Subtitle track, int position) {
        // A missing track gives null without any search, just like a position that falls between
        // cues.
        if (track == null) return null;
        return SubtitleLoader.findSubtitleItem(track, position);
    }
}
