/*
 * Two host calls, each carrying the channel or event that names what to open; neither returns a
 * result.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;

/**
 * Host activity callback for channel rows: opens a channel's "more" page or one news/web entry.
 */
public interface ActivityCallback {

    void onChannelClick(Channel channel);

    void onBookSelected(BookLoadEvent event);
}
