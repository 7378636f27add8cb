/*
 * Coordinates one playback session. It owns a PlayerEngine over a MediaPlayerImpl, keeps an int
 * state that the engine listener advances from player events, and relays those events to a
 * PlaybackCallback. Audio focus is requested when a source is opened and abandoned on release or
 * completion. Callers run load, then prepare, then resume after onDurationKnown; canStart and
 * canPlay gate position, duration, pause, resume and isPlaying on that state.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.bravano.vvportal.logs.LogFiles;

public class PlaybackController {
    private final PlaybackCallback callback;
    private final PlayerEngine.PlayerListener engineListener = new PlayerEngine.PlayerListener() {
        @Override
        public void onCompletion() {
            // Completion moves to 5, which canStart still accepts, so resume stays allowed after
            // the end is reached.
            state = 5;
            callback.onCompletion();
            audioFocusHelper.abandonFocus();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // Cached so that getBufferPercent can answer without querying the player.
            bufferPercent = percent;
            callback.onBuffering();
        }

        @Override
        public void onError(int what, int extra) {
            state = -1;
            callback.onError(what, extra);
        }

        @Override
        public void onPrepared(int videoWidth, int videoHeight, int duration) {
            // Prepared is the first state that canStart accepts, so only from here can playback
            // start.
            state = 2;
            PlaybackController.this.videoWidth = videoWidth;
            PlaybackController.this.videoHeight = videoHeight;
            callback.onDurationKnown(duration);
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            PlaybackController.this.videoWidth = videoWidth;
            PlaybackController.this.videoHeight = videoHeight;
            callback.onVideoSizeChanged();
        }
    };
    private final Context context;
    private final AudioFocusHelper audioFocusHelper;
    private final PlayerEngine engine;
    private int videoWidth;
    private int videoHeight;
    // -1 error, 0 idle, 2 prepared, 3 playing, 4 paused, 5 completed
    private int state = 0;
    private int bufferPercent;

    public PlaybackController(Context context, PlaybackCallback callback, AudioFocusHelper.AudioFocusCallback focusCallback) {
        this.callback = callback;
        this.context = context;
        this.audioFocusHelper = new AudioFocusHelper(context, focusCallback);
        this.engine = new PlayerEngine();
        engine.setPlayer(new MediaPlayerImpl(engineListener));
    }

    private void openSource(Uri source) {
        try {
            // Frees any previous MediaPlayer and resets state to 0 before a new one is built; the
            // result of the focus request is not checked.
            release();
            audioFocusHelper.requestFocus();

            engine.setDataSource(context, source);
        } catch (Exception e) {
            LogFiles.logError(e);
            // Any exception, including the IOException from setDataSource, ends here and leaves
            // state at -1, so canStart rejects further calls.
            callback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            state = -1;
        }
    }

    /**
     * States 2, 3, 4 and 5 pass; -1, 0 and 1 fail.
     */
    private boolean canStart() {
        return engine.isAlive() && state != -1 &&
                state != 0 &&
                state != 1;
    }

    /**
     * Narrower than canStart: of the listed states only 2 and 3 pass, so paused or completed never
     * reports playing.
     */
    private boolean canPlay() {
        return engine.isAlive() && state != -1 &&
                state != 0 &&
                state != 1 &&
                state != 4 &&
                state != 5;
    }

    public int getBufferPercent() {
        return engine.isAlive() ? bufferPercent : 0;
    }

    public void setSurface(Surface surface) {
        engine.setSurface(surface);
    }

    /**
     * Opens the source without preparing it, so prepare must follow.
     */
    public void load(Uri source) {
        openSource(source);
    }

    public void setVolume(float left, float right) {
        engine.setVolume(left, right);
    }

    public void seekTo(int msec) {
        if (engine.seekTo(msec)) {
            canStart();
        }
    }

    public int getPosition() {
        // Returns 0 until the player is prepared, even if it already exists.
        return canStart() ? engine.getPosition() : 0;
    }

    public int getDuration() {
        return canStart() ? engine.getDuration() : 0;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isPlaying() {
        return canPlay() && engine.isPlaying();
    }

    public boolean isPaused() {
        return state == 4;
    }

    public void pause() {
        if (canStart() && engine.pause()) {
            state = 4;
        }
    }

    public boolean isEngineAlive() {
        return engine.isAlive();
    }

    /**
     * state goes back to 0 while preparation runs, and onPrepared later sets it to 2.
     */
    public void prepare() {
        engine.prepareAsync();
        state = 0;
    }

    public void release() {
        engine.release();
        state = 0;
        audioFocusHelper.abandonFocus();
    }

    public boolean requestAudioFocus() {
        return audioFocusHelper.requestFocus();
    }

    /**
     * Does nothing before onPrepared; state becomes 3 only when the engine had a player to start.
     */
    public void resume() {
        if (canStart()) {
            if (engine.start()) {
                state = 3;
            }
        }
    }

    public interface PlaybackCallback {

        void onBuffering();

        void onDurationKnown(int duration);

        void onError(int what, int extra);

        void onCompletion();

        void onVideoSizeChanged();
    }
}
