/*
 * One callback that passes the tapped category together with the channel it belongs to.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.Channel;

/**
 * Receives taps on a category cell of a channel.
 */
public interface BookActionListener {

    void onCategoryClick(Channel channel, BookAttribute attribute);
}
