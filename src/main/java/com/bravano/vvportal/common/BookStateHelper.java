/*
 * Works out a book row's state from whether the book is free, purchased or payable and whether the
 * user is logged in, then shows the matching button and routes taps. setupActionButton returns the
 * state that handleAction later expects, so the two must be given the same value. getPayState and
 * getActionType form a second pair: the first gives 0 or 2, and the second maps that to open, buy
 * or detail.
 */
package com.bravano.vvportal.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;

/**
 * State of a book row in lists and messages: its price, its action button (log in / buy) and
 * what a tap on that button does.
 */
public class BookStateHelper {

    /** Action states: nothing to do, log in first, buy first. */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_BUY = 2;

    /**
     * Free or already bought books need no action.
     */
    private static boolean owned(Book book) {
        return book.isFree() || book.isPurchased();
    }

    /** The price; compact rows show only the current one. */
    public static void showPrice(Book book, TextView originalView, TextView currentView, boolean compact) {
        ViewUtils.setPrice(book, originalView, currentView);
        if (compact) {
            // Hidden after setPrice, so this is the final visibility of the original price view.
            originalView.setVisibility(View.GONE);
        }
    }

    /** Shows the button a guest (log in) or a buyer (buy) needs; owned books show none. */
    public static int setupActionButton(boolean hasLogin, Book book, ImageView button, boolean isPhone) {
        int state;
        if (owned(book)) {
            state = ACTION_NONE;
        } else {
            // Example: a guest looking at an unbought book gets ACTION_LOGIN and the login flag
            // icon, and once logged in the same book gets ACTION_BUY.
            state = hasLogin ? ACTION_BUY : ACTION_LOGIN;
        }
        if (state == ACTION_NONE) {
            button.setVisibility(View.GONE);
        } else {
            button.setImageResource(state == ACTION_LOGIN ? R.mipmap.ic_bs_flag_login : R.mipmap.ic_bs_flag_buy);
            button.setVisibility(View.VISIBLE);
        }
        return state;
    }

    /** Login and buy both go to the item's action (the host decides login or pay); else it opens. */
    public static void handleAction(BookActionListener2 handler, Book book, int state) {
        if (state == ACTION_NONE) {
            handler.onBookClick(book);
        } else {
            handler.onBookAction(book, "");
        }
    }

    public static void showTypeFlag(ImageView view, int format) {
        ViewUtils.setBookTypeFlag(view, format);
    }

    /** Height (px) of the channel's divider line; 0 when it has none. */
    public static int getLineHeight(Channel channel) {
        // lineHeight is scaled by display density and rounded: 1 at density 2.75 gives 3 px, and
        // zero or a negative value gives 0.
        return channel.lineHeight > 0 ? Math.round(channel.lineHeight * DeviceUtil.getDisplayMetrics().density) : 0;
    }

    /** 2 when the book must be bought before it can be read, else 0. */
    public static int getPayState(Book book, int chargeType, boolean available) {
        return BookTypes.isChargeType(chargeType) && !available && !book.isPurchased() ? ACTION_BUY : ACTION_NONE;
    }

    /** 0 open it, 1 buy it (payable now), 2 show its detail. */
    public static int getActionType(int payState, Book book) {
        if (payState == ACTION_NONE) {
            return 0;
        }
        // Only a non-zero payState reaches this line. The 2 returned here means detail, not
        // ACTION_BUY, even though getPayState uses the same number.
        return book.isPayAvailable() ? 1 : 2;
    }
}
