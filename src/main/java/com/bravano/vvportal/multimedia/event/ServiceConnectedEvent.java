/*
 * Immutable message handing the bound service instance to subscribers; the tag lets each screen
 * tell its own binding from another's.
 */
package com.bravano.vvportal.multimedia.event;

import com.bravano.vvportal.multimedia.playback.MultimediaService;

/**
 * The media service was bound by the screen with this tag.
 */
public class ServiceConnectedEvent {
    public final MultimediaService service;
    public final String tag;

    public ServiceConnectedEvent(MultimediaService service, String tag) {
        this.service = service;
        this.tag = tag;
    }
}
