/*
 * Immutable event that names the question whose answer was committed and the number of the page
 * holding it.
 */
package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

/**
 * An answer was committed for a question on a page.
 */
public class QuestionPaperEvent {
    public final QuestionObj question;
    public final int pageNo;

    public QuestionPaperEvent(QuestionObj question, int pageNo) {
        this.question = question;
        this.pageNo = pageNo;
    }
}
