/*
 * Schedules one delayed callback per step on the main thread's Handler, keyed by an interned
 * per-step token so that one step can be cancelled on its own. A SparseBooleanArray records which
 * steps are marked. The callback reads it when it fires, not when it is scheduled, so calling
 * setMarked between start and the end changes what the host is shown. release cancels every
 * pending callback.
 */
package com.bravano.vvportal.epubreader.anim;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

/**
 * Times the bookmark animation of the reader's toolbar: a started step ends after
 * {@link #DURATION_MS} and the host is told; a stopped step does not end.
 */
public class BookmarkAnimator {

    public static final long DURATION_MS = 600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseBooleanArray marked = new SparseBooleanArray();
    /**
     * The last host passed to start, used by setMarked. A single field serves all steps, so when
     * steps were started with different hosts, ribbon removal is reported only to the most recent
     * one.
     */
    private BookmarkAnimHost host;

    /** A marked page's ribbon shows when the step ends. */
    public void start(int step, BookmarkAnimHost host) {
        this.host = host;
        handler.postAtTime(() -> {
            host.showLeftBookmark(marked.get(step));
            host.onBookmarkAnimEnd();
        }, stepToken(step), android.os.SystemClock.uptimeMillis() + DURATION_MS);
    }

    public void stop(int step) {
        handler.removeCallbacksAndMessages(stepToken(step));
    }

    /** Each step has its own token, so stopping one step leaves the others running. */
    private static Object stepToken(int step) {
        // Interned, as the handler matches tokens by identity.
        return ("bookmark_anim_" + step).intern();
    }

    /**
     * The page of this step got or lost its bookmark. Losing it ends the step's animation at once
     * (nothing is left to animate); the host's end call then does not come.
     */
    public void setMarked(int step, boolean isMarked) {
        marked.put(step, isMarked);
        if (!isMarked) {
            stop(step);
            if (host != null) host.showLeftBookmark(false);
        }
    }

    public boolean isMarked(int step) {
        return marked.get(step);
    }

    /** The reader closes: no step ends any more. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        marked.clear();
        host = null;
    }
}
