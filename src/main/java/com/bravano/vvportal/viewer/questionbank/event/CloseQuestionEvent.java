package com.bravano.vvportal.viewer.questionbank.event;

/**
 * Asks the book to close the question paper.
 */
public class CloseQuestionEvent {
}
