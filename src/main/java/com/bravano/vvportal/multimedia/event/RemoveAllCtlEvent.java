/*
 * Immutable removal request; the no-argument constructor leaves unbind false, the same as passing
 * false.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * Asks to remove all media controls; unbind also unbinds the media service.
 */
public class RemoveAllCtlEvent {
    public final boolean unbind;

    public RemoveAllCtlEvent(boolean unbind) {
        this.unbind = unbind;
    }

    public RemoveAllCtlEvent() {
        this.unbind = false;
    }
}
