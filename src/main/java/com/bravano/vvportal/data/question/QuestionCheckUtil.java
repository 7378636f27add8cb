/*
 * Turns a response to a question-bank question into memberAnswer entries plus a correct flag, then
 * persists it as one comma-joined row. setSelectedAnswers or setBlankAnswer fills the QuestionObj
 * first. saveAnswer then reads those entries, together with the open book from BookActivity and
 * the user info held by BaseApplication.
 */
package com.bravano.vvportal.data.question;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.questionbank.QuestionSelectionItem;
import com.bravano.vvportal.viewer.questionbank.model.bean.AnswerItem;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Records the user's answer to a question of the book's question bank: takes the chosen options
 * or the typed text, marks whether it is correct, and stores it in the course database
 * (table question_result, read back by QuestionResultStore).
 */
public final class QuestionCheckUtil {

    private QuestionCheckUtil() {
    }

    /** Takes the selected options as the answer; correct when they are exactly the right ones. */
    public static void setSelectedAnswers(QuestionObj question, List<QuestionSelectionItem> items) {
        StringBuilder chosen = new StringBuilder();
        for (QuestionSelectionItem item : items) {
            if (item.selected && item.option != null) {
                // Appends without clearing, so memberAnswer.answers is expected to be empty on
                // entry.
                question.memberAnswer.answers.add(new AnswerItem(item.option.optionId, item.option.content));
                chosen.append(item.option.content);
            }
        }
        // Both sides are normalized, so order and separators do not matter: picking B then A
        // matches a stored "A,B". With no right answer on record, the answer counts as incorrect.
        question.memberAnswer.correct = question.correctAnswer != null
                && normalizeChoices(chosen.toString()).equals(normalizeChoices(question.correctAnswer));
    }

    /** Takes the typed text as the answer; correct when it equals the right answer, case ignored. */
    public static void setBlankAnswer(QuestionObj question, String content) {
        question.memberAnswer.answers.add(new AnswerItem(0, content));
        // Surrounding spaces and letter case are ignored, so " Paris " matches "paris".
        question.memberAnswer.correct = question.correctAnswer != null
                && content.trim().equalsIgnoreCase(question.correctAnswer.trim());
    }

    /** Stores the answer for the open book and the current user, replacing an earlier one. */
    public static void saveAnswer(QuestionObj question) {
        BookInfo book = BookActivity.currentBookInfo;
        // With no open book or no user info, the answer is silently not stored.
        if (book == null || BaseApplication.instance.userInfo == null) return;
        StringBuilder answer = new StringBuilder();
        for (AnswerItem item : question.memberAnswer.answers) {
            // Entries are joined by commas, e.g. "A,C"; a blank answer stores its typed text.
            if (answer.length() > 0) answer.append(',');
            answer.append(item.content);
        }
        ContentValues values = new ContentValues();
        values.put("book_id", book.id);
        values.put("user_id", BaseApplication.instance.userInfo.userId);
        values.put("question_id", question.questionId);
        values.put("answer", answer.toString());
        DbConnection connection = CourseDatabase.getInstance().openConnection();
        try {
            // This is SQLite INSERT OR REPLACE: an earlier row is overwritten only where the
            // table's primary key or a unique index matches.
            connection.replace("question_result", null, values);
        } finally {
            // The close runs even if replace throws. The open sits before try, so a failed open is
            // not followed by a close.
            CourseDatabase.getInstance().closeDatabase();
        }
    }

    /** Option letters without separators, upper case and sorted, so "b, a" matches "AB". */
    private static String normalizeChoices(String text) {
        // Locale.ROOT keeps the upper-casing independent of the device language; digits pass the
        // filter, so numbered options compare too.
        char[] chars = text.replaceAll("[^\\p{L}\\p{N}]", "").toUpperCase(Locale.ROOT).toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
