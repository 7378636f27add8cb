/*
 * Every value is final and set once in the constructor, so the receiver passes the Handler the
 * same action, chapter, offsets and text it was given. The event itself never calls the Handler.
 */
package com.bravano.vvportal.epub.event;

/**
 * Asks EPubXActivity to run a menu action on a text range of a chapter. The handler is called back
 * with the action and the range.
 */
public class ImageAltEvent {
    /**
     * The callback the poster supplies. It is stored as given, so a null here reaches the receiver
     * unchanged.
     */
    private final Handler handler;
    private final int action;
    private final int chapterId;
    private final int start;
    private final int end;
    private final String text;

    public ImageAltEvent(Handler handler, int action, int chapterId, int start, int end, String text) {
        this.handler = handler;
        this.action = action;
        this.chapterId = chapterId;
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public Handler getHandler() {
        return handler;
    }

    public int getAction() {
        return action;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    /** Runs the menu action on the range. */
    public interface Handler {
        void handle(int action, int chapterId, int start, int end, String text);
    }
}
