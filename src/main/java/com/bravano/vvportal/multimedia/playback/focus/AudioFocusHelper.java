/*
 * Adapts the playback engine's focus helper for the PDF reader's page audio. The constructor wraps
 * the engine helper with a callback that renames its four events into AudioFocusListener calls,
 * and requestFocus and abandonFocus pass straight through to the engine helper.
 */
package com.bravano.vvportal.multimedia.playback.focus;

import android.content.Context;

/**
 * Audio focus for the page audio of the PDF reader: requests and gives up focus through the
 * player engine's focus helper and reports the changes to an {@link AudioFocusListener}.
 */
public class AudioFocusHelper {

    /** How the page audio reacts to focus changes. */
    public interface AudioFocusListener {
        /** Focus lost for a short time; playing on at a low volume is allowed. */
        void onFocusDuck();

        void onFocusGain();

        void onFocusLossTransient();

        void onFocusLoss();
    }

    /**
     * Fully qualified because this class has the same simple name as the engine helper it wraps.
     */
    private final com.bravano.vvportal.multimedia.playback.engine.AudioFocusHelper focus;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        // The mapping is: duck to onFocusDuck, resume to onFocusGain, pause to
        // onFocusLossTransient, and stop to onFocusLoss. The listener is captured here and used on
        // every later focus change.
        focus = new com.bravano.vvportal.multimedia.playback.engine.AudioFocusHelper(context,
                new com.bravano.vvportal.multimedia.playback.engine.AudioFocusHelper.AudioFocusCallback() {
                    @Override
                    public void duck() {
                        listener.onFocusDuck();
                    }

                    @Override
                    public void resume() {
                        listener.onFocusGain();
                    }

                    @Override
                    public void pause() {
                        listener.onFocusLossTransient();
                    }

                    @Override
                    public void stop() {
                        listener.onFocusLoss();
                    }
                });
    }

    /** True when the system granted focus. */
    public boolean requestFocus() {
        return focus.requestFocus();
    }

    /**
     * Returns what the engine helper reports for giving up focus.
     */
    public boolean abandonFocus() {
        return focus.abandonFocus();
    }
}
