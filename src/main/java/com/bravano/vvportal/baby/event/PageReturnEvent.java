/*
 * Carries the tag of the child page that should be closed.
 */
package com.bravano.vvportal.baby.event;

/**
 * Posted when a child page of the growth record screen returns; tag names the page to close.
 */
public class PageReturnEvent {
    public String tag;

    public PageReturnEvent(String tag) {
        this.tag = tag;
    }
}
