/*
 * Holds the text chosen from the selection menu and its range, both fixed when the event is built
 * and only read afterwards.
 */
package com.bravano.vvportal.reader.event;

/**
 * Posted by the reader page when the selection menu's search action is chosen: the selected text
 * and its range.
 */
public class TextSearchEvent {
    private final String text;
    private final String range;

    public TextSearchEvent(String text, String range) {
        this.text = text;
        this.range = range;
    }

    public String getText() {
        return text;
    }

    public String getRange() {
        return range;
    }
}
