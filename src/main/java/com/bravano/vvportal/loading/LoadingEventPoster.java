/*
 * Posts a BookClosedEvent carrying the given book id to the default EventBus for registered
 * subscribers.
 */
package com.bravano.vvportal.loading;

import com.bravano.vvportal.loading.state.BookClosedEvent;

import org.greenrobot.eventbus.EventBus;

public class LoadingEventPoster {
    public static void postBookEvent(int bookID) {
        EventBus.getDefault().post(new BookClosedEvent(bookID));
    }
}
