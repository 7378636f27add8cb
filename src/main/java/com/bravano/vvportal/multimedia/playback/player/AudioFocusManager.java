/*
 * Translates the engine's focus callback into the media service's FocusChangeListener. Each of the
 * four engine events calls exactly one listener method, and nothing is stored beyond the listener.
 */
package com.bravano.vvportal.multimedia.playback.player;

import com.bravano.vvportal.multimedia.playback.engine.AudioFocusHelper;

/**
 * Hands the audio-focus changes the player engine reports ({@link AudioFocusHelper}) to the
 * media service in its own terms.
 */
public class AudioFocusManager implements AudioFocusHelper.AudioFocusCallback {

    /** How the service reacts to the focus changes. */
    public interface FocusChangeListener {
        /** Focus lost for a short time; playing on at a low volume is allowed. */
        void onLossTransientCanDuck();

        void onGain();

        /** Focus lost for a short time. */
        void onLossTransient();

        /** Focus lost for good. */
        void onLoss();
    }

    private final FocusChangeListener listener;

    public AudioFocusManager(FocusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The mapping is: duck to onLossTransientCanDuck, resume to onGain, pause to onLossTransient,
     * and stop to onLoss.
     */
    @Override
    public void duck() {
        listener.onLossTransientCanDuck();
    }

    @Override
    public void resume() {
        listener.onGain();
    }

    @Override
    public void pause() {
        listener.onLossTransient();
    }

    @Override
    public void stop() {
        listener.onLoss();
    }
}
