/*
 * Serializable data of one question as the reader passes it around: its id, numeric type, correct
 * answer text, its list of choices and the user's AnswerRecord. The constructor makes both the
 * list and the record non-null, so code that reads a fresh object needs no null checks.
 */
package com.bravano.vvportal.viewer.questionbank.model.bean;

import com.bravano.vvportal.viewer.questionbank.data.bean.AnswerRecord;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A question of a book's question bank: its id and type (1 and 3 single choice, 2 multiple choice,
 * 4 fill-in), the correct answer, the choices and the user's answer. Passed in a Bundle, hence
 * Serializable.
 */
public class QuestionObj implements Serializable {
    public int questionId;
    public int type;
    public String correctAnswer;
    public List<QuestionOption> options;
    public AnswerRecord memberAnswer;

    public QuestionObj() {
        // Empty until loaded, so a question without choices or answer can still be shown and answered.
        options = new ArrayList<>();
        memberAnswer = new AnswerRecord();
    }
}
