/*
 * Lazily created singleton that reads a book's question-bank rows through a DbConnection and turns
 * each row into one QuestionObj.
 */
package com.bravano.vvportal.viewer.questionbank.data.store;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

import java.util.ArrayList;

/**
 * Singleton that reads the questions of a book's question bank from the course database.
 */
public class QuestionBankRepository {

    /**
     * Declared volatile so a thread that reads it outside the lock never sees a half-built
     * instance.
     */
    private static volatile QuestionBankRepository instance;

    private QuestionBankRepository() {
    }

    public static QuestionBankRepository getInstance() {
        // Checked twice: outside the lock to avoid locking once the instance exists, and inside so
        // that two threads cannot both create one.
        if (instance == null) {
            synchronized (QuestionBankRepository.class) {
                if (instance == null) {
                    instance = new QuestionBankRepository();
                }
            }
        }
        return instance;
    }

    public ArrayList<QuestionObj> getQuestionBank(DbConnection connection, int bookId) {
        ArrayList<QuestionObj> questions = new ArrayList<>();
        // The book id is bound as a string argument, and the rows come back ordered by item_order.
        Cursor c = connection.query("question_bank", new String[]{"question_id", "type", "correct_answer"},
                "book_id =?", new String[]{String.valueOf(bookId)}, null, null, "item_order");
        try {
            while (c.moveToNext()) {
                QuestionObj q = new QuestionObj();
                // Indexes 0 to 2 follow the column array in the query above, so the two must
                // change together.
                q.questionId = c.getInt(0);
                q.type = c.getInt(1);
                q.correctAnswer = c.getString(2);
                questions.add(q);
            }
        } finally {
            // Closed in finally, so the cursor is released even when a read throws.
            connection.closeCursor(c);
        }
        // An empty bank returns an empty list, never null.
        return questions;
    }
}
