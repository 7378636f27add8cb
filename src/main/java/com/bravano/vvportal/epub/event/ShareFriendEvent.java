/*
 * An immutable pair of two strings fixed at construction. getColor and getNote return them in
 * constructor order, the same slot order as ShareLifeEvent and TextSelectEvent.
 */
package com.bravano.vvportal.epub.event;

/**
 * A note shared to a WeChat friend. The share screen passes its two texts in the order EPubXActivity
 * handed them over (the first is read as color, the second as note).
 */
public class ShareFriendEvent {
    private final String color;
    private final String note;

    public ShareFriendEvent(String color, String note) {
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
