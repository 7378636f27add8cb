/*
 * The download runs in doInBackground on a worker thread; onPostExecute then calls the listener on
 * the main thread with the outcome. The listener can be swapped or cleared while the task runs,
 * and only the one set at the end hears the result.
 */
package com.bravano.vvportal.sync.subtitle;

import android.os.AsyncTask;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.util.FilePaths;

/**
 * Downloads a video's subtitle file into the subtitle folder; the listener then parses it
 * (url changed: the local copy is there) or hears that it failed.
 */
@SuppressWarnings("deprecation")
public class SubtitleLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The callback of one task; both methods get the book id and url the task was built with.
     */
    public interface SubtitleLoadListener {
        void onSubtitleError(int bookId, String subtitleUrl);

        void onSubtitleUrlChanged(int bookId, String subtitleUrl);
    }

    private final int bookId;
    private final String url;
    /**
     * Not final: setListener lets a new screen take over the result, or null drops it.
     */
    private SubtitleLoadListener listener;

    public SubtitleLoadTask(int bookId, String url, SubtitleLoadListener listener) {
        this.bookId = bookId;
        this.url = url;
        this.listener = listener;
    }

    public void setListener(SubtitleLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Blocks this worker thread until the download ends; only the exact result "OK" counts,
        // and any other value gives false.
        try {
            return "OK".equals(FileDownloader.download(url, FilePaths.getSubtitleFile(bookId, url).getAbsolutePath())
                    .blockingGet());
        } catch (RuntimeException e) {
            LogFiles.logError(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // No listener: the result is dropped, the file stays where it was written.
        if (listener == null) {
            return;
        }
        // doInBackground returns only true or false, never null, so unboxing here cannot fail.
        if (ok) {
            listener.onSubtitleUrlChanged(bookId, url);
        } else {
            listener.onSubtitleError(bookId, url);
        }
    }
}
