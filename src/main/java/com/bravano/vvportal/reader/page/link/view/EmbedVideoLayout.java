/*
 * Wraps a VideoView that is created anew for each play call. release stops and removes it, so the
 * frame holds at most one player at a time.
 */
package com.bravano.vvportal.reader.page.link.view;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A video played in place on a book page, inside the area of its link, with the platform's
 * controls.
 */
public class EmbedVideoLayout extends FrameLayout {

    private VideoView videoView;

    public EmbedVideoLayout(Context context) {
        super(context);
    }

    /** Starts the video of the source (a file path or url). */
    public void play(String source) {
        // Drops any earlier video first, so two players never overlap.
        release();
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(getContext()));
        // Uri.parse takes both a file path and a url, and showMedia may pass either.
        videoView.setVideoURI(Uri.parse(source));
        videoView.start();
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /** Stops the video and lets go of the player. */
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            // Cleared so that a later pause or a second release does nothing.
            videoView = null;
        }
    }
}
