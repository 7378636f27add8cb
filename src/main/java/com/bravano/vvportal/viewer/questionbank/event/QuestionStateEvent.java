/*
 * Immutable event that carries a question id, whether its answer blank should now be highlighted,
 * and the number of the page concerned.
 */
package com.bravano.vvportal.viewer.questionbank.event;

/**
 * Asks the page to highlight (or stop highlighting) the answer blank of a question.
 */
public class QuestionStateEvent {
    public final int questionId;
    public final boolean highlight;
    public final int pageNo;

    public QuestionStateEvent(int questionId, boolean highlight, int pageNo) {
        this.questionId = questionId;
        this.highlight = highlight;
        this.pageNo = pageNo;
    }
}
