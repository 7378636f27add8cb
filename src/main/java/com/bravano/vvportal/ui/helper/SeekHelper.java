/*
 * Maps seek-bar progress to a proportional media time; toPosition only delegates to
 * progressToTime.
 */
package com.bravano.vvportal.ui.helper;

/**
 * Maps a seek bar's value onto a media position.
 */
public class SeekHelper {

    /** Milliseconds for progress out of max on a track of duration ms, e.g. 500/1000 of 60000 gives 30000. */
    public static int progressToTime(int progress, int max, int duration) {
        // A zero or negative max would divide by zero, so it yields 0.
        if (max <= 0) {
            return 0;
        }
        // The product is taken in long to keep it from overflowing int.
        return (int) ((long) progress * duration / max);
    }

    public static int toPosition(int progress, int max, int duration) {
        return progressToTime(progress, max, duration);
    }
}
