/*
 * Wraps a PlayerCore and checks that it is set and has a player before forwarding, returning 0 or
 * false or doing nothing otherwise; setDataSource and isAlive skip that check. The booleans from
 * seekTo, pause and start say whether the call was forwarded, and PlaybackController uses them to
 * decide state changes.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class PlayerEngine {
    /**
     * Set once through setPlayer, which PlaybackController calls in its constructor.
     */
    private PlayerCore player;

    public int getPosition() {
        return player != null && player.hasPlayer() ? player.getCurrentPosition() : 0;
    }

    public void setVolume(float left, float right) {
        if (player != null && player.hasPlayer()) {
            player.setVolume(left, right);
        }
    }

    /**
     * Unguarded because the core creates its player here; setPlayer must have been called first.
     */
    public void setDataSource(Context context, Uri source) throws IOException {
        player.setDataSource(context, source);
    }

    public void setSurface(Surface surface) {
        if (player != null && player.hasPlayer()) {
            player.setSurface(surface);
        }
    }

    public void setPlayer(PlayerCore player) {
        this.player = player;
    }

    public boolean seekTo(int msec) {
        if (player != null && player.hasPlayer()) {
            player.seekTo(msec);
            return true;
        }
        return false;
    }

    public int getDuration() {
        return player != null && player.hasPlayer() ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && player.hasPlayer() && player.isPlaying();
    }

    public boolean pause() {
        if (player != null && player.hasPlayer()) {
            player.pause();
            return true;
        }
        return false;
    }

    /**
     * Requires setPlayer first, since it uses player without a null check.
     */
    public boolean isAlive() {
        return player.isAlive();
    }

    public void prepareAsync() {
        if (player != null && player.hasPlayer()) {
            player.prepareAsync();
        }
    }

    public void release() {
        if (player != null && player.hasPlayer()) {
            player.release();
        }
    }

    /**
     * true means start was forwarded, not that playback has begun.
     */
    public boolean start() {
        if (player != null && player.hasPlayer()) {
            player.start();
            return true;
        }
        return false;
    }

    public interface PlayerListener {
        void onCompletion();

        void onBufferingUpdate(int percent);

        void onError(int what, int extra);

        void onPrepared(int videoWidth, int videoHeight, int duration);

        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }
}
