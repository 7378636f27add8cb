/*
 * Posted by QuestionCheckUtil.checkQuestion after a page turn, with the page index, whether the
 * check button shows, and whether checking is on.
 */
package com.bravano.vvportal.reader.pdf.event;

/**
 * The state of the question-check button for a page.
 */
public class QuestionCheckEvent {
    public final int page;
    public final boolean visible;
    public final boolean selected;

    public QuestionCheckEvent(int page, boolean visible, boolean selected) {
        this.page = page;
        this.visible = visible;
        this.selected = selected;
    }
}
