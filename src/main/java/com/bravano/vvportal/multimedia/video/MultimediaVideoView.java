/*
 * Shows a TextureView that fills the frame and tells the page that owns it about two things:
 * single taps, through GestureListener, and every change of the frame's size, through
 * MultimediaVideoCallback.onSubtitleLayoutChanged. Both listeners are optional fields that are
 * checked for null at each event, so they can be set or replaced at any time. pause and resume
 * only switch keep-screen-on on the texture. release detaches the texture and drops it.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.bravano.vvportal.listener.MultimediaVideoCallback;

/**
 * The area a lesson video is drawn in: a TextureView (its surface goes to the player) in a
 * frame. A tap on it is handed to the video page (to show or hide the controls), and a change
 * of its size lets the page place the subtitles again.
 */
public class MultimediaVideoView extends FrameLayout {

    /** Told of a tap on the video. */
    public interface GestureListener {
        void onTap();
    }

    private TextureView textureView;
    private MultimediaVideoCallback sizeChangeListener;
    private GestureListener gestureListener;
    /**
     * Gets every touch from onTouchEvent and tells a single tap apart from other gestures.
     */
    private final GestureDetector gestures;

    public MultimediaVideoView(Context context) {
        this(context, null);
    }

    public MultimediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector return true, so this view keeps
                // getting the rest of the gesture, which it needs to recognise a tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap. The tap is
                // consumed even when no listener is set.
                if (gestureListener != null) gestureListener.onTap();
                return true;
            }
        });
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setVideoViewSizeChangeListener(MultimediaVideoCallback listener) {
        sizeChangeListener = listener;
    }

    public void setVideoViewGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change, including the first layout, when the old size is 0 by 0.
        if (sizeChangeListener != null) sizeChangeListener.onSubtitleLayoutChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** The player holds the picture while the page is away. */
    public void pause() {
        textureView.setKeepScreenOn(false);
    }

    public void resume() {
        textureView.setKeepScreenOn(true);
    }

    /** The page goes: the texture (and with it the player's surface) is let go. */
    public void release() {
        if (textureView != null) {
            // The surface listener is cleared before the view is removed.
            textureView.setSurfaceTextureListener(null);
            removeView(textureView);
            // From here on getTextureView returns null, and another call to release does nothing.
            textureView = null;
        }
    }
}
