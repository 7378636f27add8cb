/*
 * Carries the channel whose category button was tapped, posted on the event bus.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.model.Channel;

public class CateClickEvent {

    public final Channel channel;

    public CateClickEvent(Channel channel) {
        this.channel = channel;
    }
}
