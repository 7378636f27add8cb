/*
 * Carries one flag, fixed at construction, which shouldHide returns.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when the reader should get the whole screen; EPubXActivity then hides
 * its toolbar.
 */
public class BitmapEvent {
    private final boolean hide;

    public BitmapEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean shouldHide() {
        return hide;
    }
}
