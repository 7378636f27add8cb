/*
 * Carries the tapped choice, as a QuestionSelectionItem, to whoever receives the event.
 */
package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.questionbank.QuestionSelectionItem;

/**
 * A tap on a choice of a question.
 */
public class ItemClickEvent {
    public final QuestionSelectionItem item;

    public ItemClickEvent(QuestionSelectionItem item) {
        this.item = item;
    }
}
