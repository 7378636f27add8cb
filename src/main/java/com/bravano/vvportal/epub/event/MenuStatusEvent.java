/*
 * An immutable flag event: the constructor fixes menuClosed and isMenuClosed returns it unchanged.
 */
package com.bravano.vvportal.epub.event;

/**
 * Tells the epub toolbar whether the side menu was closed.
 */
public class MenuStatusEvent {
    private final boolean menuClosed;

    public MenuStatusEvent(boolean menuClosed) {
        this.menuClosed = menuClosed;
    }

    public boolean isMenuClosed() {
        return menuClosed;
    }
}
