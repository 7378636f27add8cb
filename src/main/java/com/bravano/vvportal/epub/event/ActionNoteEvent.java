/*
 * Carries only the selected text, fixed at construction.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when the selection menu's copy action is chosen; EPubXActivity puts
 * the text on the clipboard.
 */
public class ActionNoteEvent {
    private final String text;

    public ActionNoteEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
