/*
 * Both entry points only clear Glide's in-memory bitmap cache, leaving the disk cache alone, and
 * Glide requires this call on the main thread.
 */
package com.bravano.vvportal.bugfix;

import android.app.Application;

import com.bumptech.glide.Glide;

/**
 * Clean-up after a large screen (viewer, splash) has gone: its decoded pictures are dropped
 * from Glide's memory cache so they do not outlive it.
 */
public class BugFixHelper {

    public static void apply(Application app) {
        Glide.get(app).clearMemory();
    }

    public static void applyFixes(Application app) {
        apply(app);
    }
}
