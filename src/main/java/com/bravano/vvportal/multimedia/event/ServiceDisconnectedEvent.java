/*
 * Immutable message carrying only the tag of the screen whose binding ended.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * The media service was unbound by the screen with this tag.
 */
public class ServiceDisconnectedEvent {
    public final String tag;

    public ServiceDisconnectedEvent(String tag) {
        this.tag = tag;
    }
}
