/*
 * Immutable event that pairs the tapped question with the LinkItemView it was tapped on, so a
 * handler can find the page through that view's link.
 */
package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

/**
 * A tap on a question area of a page: the question and the tapped item, whose link tells the page.
 */
public class QuestionClickEvent {
    public final QuestionObj question;
    public final LinkItemView target;

    public QuestionClickEvent(QuestionObj question, LinkItemView target) {
        this.question = question;
        this.target = target;
    }
}
