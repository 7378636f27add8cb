/*
 * Loads one user's saved answers to one book's questions from the question_result table into a map
 * keyed by question id. No rows gives an empty map. The single shared instance keeps no state of
 * its own. The caller passes in an open DbConnection and keeps ownership of it, while the cursor
 * is always closed here.
 */
package com.bravano.vvportal.viewer.questionbank.data.store;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.HashMap;

/**
 * Singleton that reads a user's answers to a book's questions from the course database.
 */
public class QuestionResultStore {

    private static volatile QuestionResultStore instance;

    private QuestionResultStore() {
    }

    public static QuestionResultStore getInstance() {
        if (instance == null) {
            synchronized (QuestionResultStore.class) {
                if (instance == null) {
                    instance = new QuestionResultStore();
                }
            }
        }
        return instance;
    }

    /** The user's answer per question id. */
    public HashMap<Integer, String> getResults(DbConnection connection, int bookId, int userId) {
        HashMap<Integer, String> results = new HashMap<>();
        Cursor c = connection.query("question_result", new String[]{"question_id", "answer"},
                "book_id =? AND user_id =?", new String[]{String.valueOf(bookId), String.valueOf(userId)},
                null, null, null);
        try {
            while (c.moveToNext()) {
                // Index 0 and 1 follow the projection order. With no ORDER BY, a repeated
                // question_id keeps whichever of its rows the cursor returns last.
                results.put(c.getInt(0), c.getString(1));
            }
        } finally {
            connection.closeCursor(c);
        }
        return results;
    }
}
