/*
 * Wraps a PlaybackController for the media service and gives it a MediaPlayer-like API. The
 * expected order is setDataSource, then prepareAsync; once the engine reports the duration, the
 * source is marked prepared and onPrepared goes to the service, and start can follow. reset
 * releases the engine, so a new source must be loaded. Engine events go to the PlayerCallback
 * through an inner adapter, and focus changes go to the service's listener through an
 * AudioFocusManager built here.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.bravano.vvportal.multimedia.playback.engine.PlaybackController;

/**
 * The media service's player: the app's playback engine ({@link PlaybackController} over a
 * platform MediaPlayer) with audio focus, reporting to the service through
 * {@link PlayerCallback}.
 */
public class PlayerManager {

    /** What the service hears from the player. */
    public interface PlayerCallback {
        void onSeekComplete();

        /** The source is ready; its duration in ms. */
        void onPrepared(int duration);

        void onError(int what, int extra);

        void onCompletion();

        void onVideoSizeChanged();
    }

    private final PlaybackController controller;
    private final PlayerCallback callback;
    /** Set once the current source is prepared, cleared when a new one is loaded or on error. */
    private boolean prepared;

    public PlayerManager(Context context, PlayerCallback callback, AudioFocusManager.FocusChangeListener focusListener) {
        this.callback = callback;
        // The outer callback is reached through PlayerManager.this because the anonymous class has
        // no callback field of its own.
        this.controller = new PlaybackController(context, new PlaybackController.PlaybackCallback() {
            @Override
            public void onBuffering() {
                // The service reads the buffer state itself (getBufferedProgress).
            }

            @Override
            public void onDurationKnown(int duration) {
                // The engine has no separate prepared event, so the first known duration is taken
                // as readiness.
                prepared = true;
                PlayerManager.this.callback.onPrepared(duration);
            }

            @Override
            public void onError(int what, int extra) {
                // Any engine error clears readiness, so the service must load and prepare again
                // before it can play.
                prepared = false;
                PlayerManager.this.callback.onError(what, extra);
            }

            @Override
            public void onCompletion() {
                PlayerManager.this.callback.onCompletion();
            }

            @Override
            public void onVideoSizeChanged() {
                PlayerManager.this.callback.onVideoSizeChanged();
            }
        }, new AudioFocusManager(focusListener));
    }

    public void setDataSource(Uri uri) {
        // Cleared before loading so that isPrepared never reports the previous source as ready.
        prepared = false;
        controller.load(uri);
    }

    public void prepareAsync() {
        // Only meaningful after setDataSource. Readiness arrives later through onDurationKnown.
        controller.prepare();
    }

    public void start() {
        // Maps to resume on the engine, for both the first start and a restart after pause.
        controller.resume();
    }

    public void pause() {
        controller.pause();
    }

    /** Releases the platform player; a new source has to be loaded before playing again. */
    public void reset() {
        // Cleared before release so that isPrepared is false as soon as the engine is gone.
        prepared = false;
        controller.release();
    }

    /** The engine seeks at once as far as the service is concerned. */
    public void seekTo(int msec) {
        controller.seekTo(msec);
        // onSeekComplete is reported right after the seek is issued, on the calling thread,
        // without waiting for the engine.
        callback.onSeekComplete();
    }

    public void setSurface(Surface surface) {
        controller.setSurface(surface);
    }

    public void setVolume(float left, float right) {
        controller.setVolume(left, right);
    }

    public boolean requestAudioFocus() {
        return controller.requestAudioFocus();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** A platform player exists (a source was loaded and not released). */
    public boolean isInitialized() {
        // Differs from isPrepared: a loaded source that has not finished preparing already counts
        // as initialized.
        return controller.isEngineAlive();
    }

    public boolean isPlaying() {
        return controller.isPlaying();
    }

    public int getCurrentPosition() {
        return controller.getPosition();
    }

    public int getDuration() {
        return controller.getDuration();
    }

    /** Buffered share of the source, in percent. */
    public int getBufferedProgress() {
        return controller.getBufferPercent();
    }

    public int getVideoWidth() {
        return controller.getVideoWidth();
    }

    public int getVideoHeight() {
        return controller.getVideoHeight();
    }
}
