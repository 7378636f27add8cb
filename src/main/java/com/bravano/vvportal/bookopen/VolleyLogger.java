/*
 * Parses a page of books from the answer and broadcasts it. Only a null parse result counts as a
 * failure, so an empty list is still sent as more_success.
 */
package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;

/**
 * Hands out a page of a category's books: "more_success" + tag with the books (KEY_WORKER_DATA),
 * or "more_fail" + tag.
 */
public final class VolleyLogger {

    private VolleyLogger() {
    }

    public static void handleResponse(String tag, String response) {
        ArrayList<Book> books = ActionLogger.parseBooks(response);
        BroadcastHelper.sendWorkerResult(books != null ? "more_success" : "more_fail", tag, -1, books, null);
    }
}
