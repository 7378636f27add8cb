/*
 * Wraps a VideoView in a RelativeLayout, passes playback and listener calls through to it, and
 * sizes it so the whole video fits inside this view at its own aspect ratio. The size comes from
 * two inputs: onSizeChanged records the view size and setVideoSize records the video size, and
 * each then calls updateVideoLayout, which only resizes once both video dimensions are nonzero.
 * Touches go to a GestureDetector, whose listener turns a single tap into a VideoTapListener
 * callback.
 */
package com.bravano.vvportal.viewer.video.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.listener.MultimediaVideoCallback;

public class VideoLayout extends RelativeLayout {

    //videoView
    private VideoView videoView;

    //gesture
    private GestureDetector gestureDetector;
    /**
     * Receives the single-tap callback. It stays null until setFSVVGestureListener is called, and
     * taps are ignored while it is null.
     */
    private VideoTapListener gestureListener;

    //viewer video size
    private MultimediaVideoCallback sizeListener;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public interface VideoTapListener {
        void onSingleTap();
    }

    public VideoLayout(Context context) {
        super(context);
        initView(context);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        videoView = new VideoView(getContext());
        // Both -1 values are MATCH_PARENT, so the VideoView fills the layout until
        // updateVideoLayout gives it the fitted size.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        addView(videoView);

        gestureDetector = new GestureDetector(context, new GestureTapListener());
    }

    class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event makes onTouchEvent report the gesture as consumed,
            // so the rest of the gesture keeps arriving and onSingleTapUp can fire.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onSingleTap();
            return true;
        }
    }

    /**
     * Takes one view dimension as it is and scales the other from the video dimensions. Example: a
     * 1920x1080 video in a 1000x500 view gives videoRate 1.78 and parentRate 2. The width
     * becomes 500*1920/1080 = 888, and the height stays 500.
     */
    private void updateVideoLayout() {
        float width = viewWidth;
        float height = viewHeight;
        if (videoWidth != 0 && videoHeight != 0) {
            float videoRate = videoWidth * 1.0f / videoHeight;
            // If the view is not measured yet, viewHeight 0 makes parentRate infinite (or NaN when
            // the width is also 0). Either way one dimension comes out 0, and the guard below
            // returns.
            float parentRate = viewWidth * 1.0f / viewHeight;
            if (videoRate < parentRate) {
                width = viewHeight * 1.0f * videoWidth / videoHeight;
            } else {
                // Example: a 1920x1080 video in a 500x1000 view gives videoRate 1.78 and
                // parentRate 0.5. The height becomes 500*1080/1920 = 281, and the width stays 500.
                height = viewWidth * 1.0f * videoHeight / videoWidth;
            }

            if (width == 0 || height == 0) return;

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = (int) width;
            lp.height = (int) height;
            videoView.requestLayout();
        }
    }

    public void seekTo(int progress) {
        if (videoView != null)
            videoView.seekTo(progress);
    }

    public void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        updateVideoLayout();
    }

    public boolean isPlaying() {
        if (videoView != null)
            return videoView.isPlaying();
        return false;
    }

    public void pause() {
        if (videoView != null)
            videoView.pause();
    }

    public void resume() {
        if (videoView != null)
            videoView.resume();
    }

    public void start() {
        if (videoView != null)
            videoView.start();
    }

    public void stopPlayback() {
        if (videoView != null)
            videoView.stopPlayback();
    }

    public void suspend() {
        if (videoView != null)
            videoView.suspend();
    }

    public int getBufferPercentage() {
        if (videoView != null)
            return videoView.getBufferPercentage();
        return 0;
    }

    public int getCurrentPosition() {
        if (videoView != null)
            return videoView.getCurrentPosition();
        return 0;
    }

    public int getDuration() {
        if (videoView != null)
            return videoView.getDuration();
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces the VideoView made in initView with the child that has this id in the inflated
        // layout. Every wrapper below checks videoView for null first and returns false or 0 when
        // it is null.
        videoView = (VideoView) findViewById(R.id.pdf_video_view);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The listener is told before the new size is stored and applied.
        if (sizeListener != null)
            sizeListener.onSubtitleLayoutChanged();
        viewWidth = w;
        viewHeight = h;
        updateVideoLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setFSVVGestureListener(VideoTapListener listener) {
        gestureListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (videoView != null)
            videoView.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (videoView != null)
            videoView.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (videoView != null)
            videoView.setOnPreparedListener(listener);
    }

    public void setVideoPath(String path) {
        if (videoView != null)
            videoView.setVideoPath(path);
    }

    public void setVideoSizeChangeListener(MultimediaVideoCallback listener) {
        sizeListener = listener;
    }

    public void setVideoURI(Uri uri) {
        if (videoView != null)
            videoView.setVideoURI(uri);
    }
}
