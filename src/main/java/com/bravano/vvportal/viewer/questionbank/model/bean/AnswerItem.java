/*
 * Serializable holder of one answer part: optionId points at a chosen QuestionOption, or is 0 for
 * written text, and content holds the text.
 */
package com.bravano.vvportal.viewer.questionbank.model.bean;

import java.io.Serializable;

/**
 * One part of the user's answer: the chosen option (or 0 for a written answer) and its text.
 */
public class AnswerItem implements Serializable {
    public int optionId;
    public String content;

    public AnswerItem() {
    }

    public AnswerItem(int optionId, String content) {
        this.optionId = optionId;
        this.content = content;
    }
}
