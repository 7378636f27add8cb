/*
 * An immutable carrier of one int, fixed at construction and read by the event's subscribers.
 */
package com.bravano.vvportal.holder;

/**
 * Posted after a news item was praised and stored; the news page reloads that page. count is the id of
 * the page to reload.
 */
public class NewsPraiseEvent {
    public final int count;

    public NewsPraiseEvent(int count) {
        this.count = count;
    }
}
