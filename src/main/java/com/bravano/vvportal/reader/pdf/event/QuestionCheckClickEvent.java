package com.bravano.vvportal.reader.pdf.event;

/**
 * A tap on the question-check button.
 */
public class QuestionCheckClickEvent {
}
