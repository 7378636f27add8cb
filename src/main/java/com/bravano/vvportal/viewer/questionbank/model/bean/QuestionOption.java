/*
 * Serializable pair of a choice's option id and display text, held in QuestionObj.options.
 */
package com.bravano.vvportal.viewer.questionbank.model.bean;

import java.io.Serializable;

/**
 * A choice of a question: its id and text.
 */
public class QuestionOption implements Serializable {
    public int optionId;
    public String content;
}
