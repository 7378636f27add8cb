package com.bravano.vvportal.multimedia.playback.engine;

import android.content.Context;
import android.media.AudioManager;

/**
 * Turns system audio focus changes into calls on AudioFocusCallback. Focus codes other than the
 * four handled here are ignored.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    private AudioFocusCallback player;

    public AudioFocusHelper(Context context, AudioFocusCallback player) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
    }

    public boolean abandonFocus() {
        // True only when the system reports the abandon as granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public boolean requestFocus() {
        //Request audio focus for playback
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // False when focus is denied. openSource ignores this result and loads anyway.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                player.resume();
                break;

            // Permanent loss stops playback instead of pausing it.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time
                player.stop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time
                player.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                player.duck();
                break;
        }
    }

    public interface AudioFocusCallback {
        void duck();

        void resume();

        void pause();

        void stop();
    }
}
