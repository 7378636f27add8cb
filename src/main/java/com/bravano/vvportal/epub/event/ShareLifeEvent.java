/*
 * An immutable two-string event with the same slot order as ShareFriendEvent, so one share screen
 * can fill either event from the same pair of texts.
 */
package com.bravano.vvportal.epub.event;

/**
 * A note shared to WeChat moments. The share screen passes its two texts in the order EPubXActivity
 * handed them over (the first is read as color, the second as note).
 */
public class ShareLifeEvent {
    private final String color;
    private final String note;

    public ShareLifeEvent(String color, String note) {
        this.color = color;
        this.note = note;
    }

    public String getColor() {
        return color;
    }

    public String getNote() {
        return note;
    }
}
