/*
 * Sends one reading record for a book to the server through a single shared instance; the record
 * is built as a one-element JSON array and posted without waiting for any answer.
 */
package com.bravano.vvportal.network;

import com.bravano.vvportal.model.Book;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports where a reading session of a book ended, as a reading record of the user on the
 * server (the records the bookshelf's history lists and deletes).
 */
public final class ReadingProgressManager {

    private static final ReadingProgressManager INSTANCE = new ReadingProgressManager();

    private ReadingProgressManager() {
    }

    public static ReadingProgressManager getInstance() {
        return INSTANCE;
    }

    public void saveProgress(Book book, long endTime) {
        if (book == null) return;
        JSONArray records = new JSONArray();
        try {
            // The record keys bi, bt and et carry the book's id, its type and the session end time
            // given by the caller.
            records.put(new JSONObject().put("bi", book.id).put("bt", book.bookType).put("et", endTime));
        } catch (JSONException e) {
            return;
        }
        // Nothing waits for the answer: the record lives on the server.
        ApiRequest.post("record/upload", ApiRequest.params("materials", records.toString()), null, null);
    }
}
