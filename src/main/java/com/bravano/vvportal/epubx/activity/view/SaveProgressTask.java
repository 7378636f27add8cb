/*
 * Runs the record save in doInBackground. It checks the book and the chapter count, turns the
 * chapter and the progress within it into a page and a page count, writes them through
 * RecordHelper and, when asked, requests an upload. The reader is consulted only through Callback
 * and may be detached at any time.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.os.AsyncTask;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.record.RecordIntentService;

/**
 * Saves where the reader is in an EPUB book as the book's reading record, off the main thread.
 * While the reader knows the page count of the whole book the record counts pages, otherwise
 * chapters.
 */
@SuppressWarnings("deprecation")
public class SaveProgressTask extends AsyncTask<Void, Void, Void> {

    /** The reader whose position is saved. */
    public interface Callback {
        boolean isPagesComputed();

        int getTotalPages();
    }

    /**
     * Not final, so setCallback can replace or clear it while the task runs.
     */
    private Callback callback;
    private final boolean upload;
    private final int bookId;
    private final int chapter;
    private final float chapterProgress;
    private final Book book;
    private final int totalChapters;

    /**
     * @param upload          the record is queued for upload once saved
     * @param bookCode        the book's code (the record is keyed by the book id)
     * @param chapter         the chapter read (from 1)
     * @param chapterProgress how far into it (0..1)
     */
    public SaveProgressTask(Callback callback, boolean upload, String bookCode, int bookId, int chapter,
                            float chapterProgress, Book book, int totalChapters) {
        this.callback = callback;
        this.upload = upload;
        this.bookId = bookId;
        this.chapter = chapter;
        this.chapterProgress = chapterProgress;
        this.book = book;
        this.totalChapters = totalChapters;
    }

    /** Null detaches the reader; the save still runs. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Nothing is saved when there is no book, when the book is not the one the task was made
        // for, or when there are no chapters.
        if (book == null || book.bookId != bookId || totalChapters <= 0) return null;
        try {
            // Read once into a local, so a setCallback(null) from another thread between the
            // checks below cannot leave a null to call.
            Callback reader = callback;
            // Clamped to 1..totalChapters: chapter 0 saves chapter 1, and chapter 12 of 10 saves
            // 10.
            int chapterIndex = Math.max(1, Math.min(chapter, totalChapters));
            int page;
            int pageCount;
            if (reader != null && reader.isPagesComputed() && reader.getTotalPages() > 0) {
                // The share of the book read, laid over its pages.
                pageCount = reader.getTotalPages();
                // Example: chapter 3 of 10 at 0.5 with 200 pages gives (2 + 0.5) / 10 = 0.25, so
                // page 50. At the very start the rounding gives 0, and max lifts it to 1.
                float read = (chapterIndex - 1 + chapterProgress) / totalChapters;
                page = Math.max(1, Math.round(read * pageCount));
            } else {
                pageCount = totalChapters;
                page = chapterIndex;
            }
            // Progress goes in as a percentage, so 0.5 becomes 50.
            RecordHelper.updatePageRecord(book, page, chapterProgress * 100f, pageCount);
            if (upload) {
                RecordIntentService.requestUpload();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failed save never reaches the reader.
            LogFiles.logError(e);
        }
        return null;
    }
}
