/*
 * A single static method that forwards to the shared BookManager instance; it keeps no state and
 * does no checks of its own.
 */
package com.bravano.vvportal.download;

import android.app.Activity;

import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

/**
 * Opens one lesson of a course (audio, video or article) through the book loader, which downloads what is
 * missing and applies the course's purchase and trial checks before starting the player or viewer.
 */
public class ContentLauncher {

    /**
     * The lesson itself carries its type, order and position in the course; the loader reads it as the book's
     * current media.
     */
    public static void launch(Activity activity, MediaItem2 media, Book book, int mediaType, int catalogId, int order,
                              boolean showList) {
        // The book is passed both whole and as its id and book type; the lesson goes in as the
        // item to open.
        BookManager.getInstance().openBookWithItem(activity, book.id, book.bookType, book, media);
    }
}
