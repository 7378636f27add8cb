/*
 * Serializable holder of one answer: a list of answer items and a correctness flag that starts out
 * false.
 */
package com.bravano.vvportal.viewer.questionbank.data.bean;

import com.bravano.vvportal.viewer.questionbank.model.bean.AnswerItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's answer to a question: its parts and whether it is correct.
 */
public class AnswerRecord implements Serializable {
    /** Never null, so an answer can be cleared and refilled. */
    public List<AnswerItem> answers;
    public boolean correct;

    public AnswerRecord() {
        answers = new ArrayList<>();
    }
}
