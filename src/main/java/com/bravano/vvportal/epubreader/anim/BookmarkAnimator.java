package com.bravano.vvportal.epubreader.anim;

import android.os.Handler;
import android.os.Looper;

/**
 * Times the bookmark animation of the reader's toolbar: a started step ends after
 * {@link #DURATION_MS} and the host is told; a stopped step does not end.
 */
public class BookmarkAnimator {

    public static final long DURATION_MS = 600;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void start(int step, BookmarkAnimHost host) {
        handler.postAtTime(host::onBookmarkAnimEnd, stepToken(step), android.os.SystemClock.uptimeMillis() + DURATION_MS);
    }

    public void stop(int step) {
        handler.removeCallbacksAndMessages(stepToken(step));
    }

    /** Each step has its own token, so stopping one step leaves the others running. */
    private static Object stepToken(int step) {
        // Interned, as the handler matches tokens by identity.
        return ("bookmark_anim_" + step).intern();
    }
}
