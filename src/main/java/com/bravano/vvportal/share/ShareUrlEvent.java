/*
 * Carries the share URL in a public field set by the constructor.
 */
package com.bravano.vvportal.share;

/**
 * Posted when the share URL is known.
 */
public class ShareUrlEvent {
    public String url;

    public ShareUrlEvent(String url) {
        this.url = url;
    }
}
