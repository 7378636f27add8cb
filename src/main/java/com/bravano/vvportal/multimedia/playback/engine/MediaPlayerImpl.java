/*
 * Adapts Android's MediaPlayer to the PlayerCore interface and turns its callbacks into
 * PlayerEngine.PlayerListener events. The MediaPlayer exists only between setDataSource and
 * release, and hasPlayer and isAlive report that. Several methods here call it without a null
 * check, so they rely on PlayerEngine's hasPlayer guard. PlaybackController supplies the listener
 * and drives the order: setDataSource, then prepareAsync, then start once onPrepared has arrived.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerImpl implements PlayerCore {

    /**
     * Receives every forwarded event and stays the same for this object's life, while the
     * MediaPlayer inside is replaced on each load.
     */
    private final PlayerEngine.PlayerListener listener;
    /**
     * Null before the first setDataSource and after release.
     */
    private MediaPlayer mp;

    public MediaPlayerImpl(PlayerEngine.PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVolume(float left, float right) {
        mp.setVolume(left, right);
    }

    @Override
    public void seekTo(int p) {
        mp.seekTo(p);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // Builds a fresh MediaPlayer on every call without freeing the old one, so callers release
        // first, as PlaybackController.openSource does. The listener fields are already set here
        // because field initializers run during construction.
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU running during playback with the screen off; Android
        // requires the WAKE_LOCK permission for this.
        mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mp.setOnPreparedListener(preparedListener);
        mp.setOnErrorListener(errorListener);
        mp.setOnCompletionListener(completionListener);
        mp.setOnBufferingUpdateListener(bufferingListener);
        mp.setOnVideoSizeChangedListener(videoSizeListener);
        mp.setOnInfoListener(infoListener);
        // Throws IOException for a URI that cannot be opened, which leaves mp assigned but
        // unprepared.
        mp.setDataSource(context, uri);
    }

    @Override
    public void setSurface(Surface surface) {
        if (mp != null) {
            mp.setSurface(surface);
        }
    }

    @Override
    public boolean hasPlayer() {
        return mp != null;
    }

    @Override
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    @Override
    public void pause() {
        mp.pause();
    }

    @Override
    public void release() {
        if (mp != null) {
            // reset returns the player to idle before release frees it; nulling mp makes hasPlayer
            // and isAlive false, so PlayerEngine stops forwarding calls.
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    @Override
    public void prepareAsync() {
        mp.prepareAsync();
    }

    @Override
    public boolean isAlive() {
        return mp != null;
    }

    @Override
    public int getDuration() {
        return mp != null ? mp.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mp != null ? mp.getCurrentPosition() : 0;
    }

    @Override
    public void start() {
        mp.start();
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Width and height are 0 for audio-only sources; duration is in milliseconds, or -1
            // when the player has none, as for live streams.
            listener.onPrepared(mp.getVideoWidth(), mp.getVideoHeight(), mp.getDuration());
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Reads the size back from the player rather than using the width and height
            // parameters.
            listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            listener.onCompletion();
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returning false leaves info events unhandled, and none are forwarded.
            return false;
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            listener.onError(what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener after onError.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            listener.onBufferingUpdate(percent);
        }
    };

}
