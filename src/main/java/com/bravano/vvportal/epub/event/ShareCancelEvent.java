/*
 * An event type posted as a signal; its single boolean is fixed at construction.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted when the note share screen is cancelled.
 */
public class ShareCancelEvent {
    private final boolean cancelled;

    public ShareCancelEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
