/*
 * Loads one subtitle cue off the main thread. doInBackground calls SubtitleCueLoader.loadCue with
 * the track and cue index. onPostExecute then hands the result to the listener on the main thread.
 */
package com.bravano.vvportal.subtitle;

import android.os.AsyncTask;

import com.bravano.vvportal.multimedia.subtitle.SubtitleCueLoader;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

public class SubtitleCueTask extends AsyncTask<Void, Void, SubtitleItem> {

    public interface CueLoadListener {
        void onCueLoaded(SubtitleItem item);
    }

    private final Subtitle track;

    private CueLoadListener listener;

    private final int cueIndex;

    public SubtitleCueTask(Subtitle track, int cueIndex, CueLoadListener listener) {
        this.track = track;
        this.cueIndex = cueIndex;
        this.listener = listener;
    }

    @Override
    protected SubtitleItem doInBackground(Void... voids) {
        return SubtitleCueLoader.loadCue(track, cueIndex);
    }

    @Override
    protected void onPostExecute(SubtitleItem item) {
        // With a null listener, the loaded cue is simply discarded.
        if (listener != null) {
            listener.onCueLoaded(item);
        }
    }
}
