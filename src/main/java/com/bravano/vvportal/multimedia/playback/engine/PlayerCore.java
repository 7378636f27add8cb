/*
 * Operations a playback backend offers to PlayerEngine; MediaPlayerImpl fulfils them over
 * Android's MediaPlayer, and hasPlayer and isAlive tell whether an underlying player currently
 * exists.
 */
package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public interface PlayerCore {
    void setVolume(float left, float right);

    void seekTo(int msec);

    void setDataSource(Context context, Uri uri) throws IOException;

    void setSurface(Surface surface);

    boolean hasPlayer();

    boolean isPlaying();

    void pause();

    void release();

    void prepareAsync();

    boolean isAlive();

    int getDuration();

    int getCurrentPosition();

    void start();
}
