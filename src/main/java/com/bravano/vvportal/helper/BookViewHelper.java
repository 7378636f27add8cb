/*
 * Binds package and lesson rows and works out a lesson list's lock state. Title bar, page
 * indicator and channel background are handed to ViewUtils unchanged.
 */
package com.bravano.vvportal.helper;

import android.view.View;
import android.widget.ImageView;

import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.rd.PageIndicatorView;

import java.util.List;

/**
 * Binding of package and lesson rows: the package's action, a row's indent by its level, and a
 * lesson list's lock state.
 */
public class BookViewHelper {

    /** 1 when the book still has to be bought (the button buys), else 2 (it opens). */
    public static int bindPackageAction(BookInfo book, ImageView button) {
        boolean owned = book.isFree() || book.isPurchased();
        // The icon is always set to the buy flag and only its visibility changes, so an owned
        // package shows no button at all.
        button.setImageResource(com.bravano.aFUEa02.R.mipmap.ic_bs_flag_buy);
        button.setVisibility(owned ? View.GONE : View.VISIBLE);
        return owned ? 2 : 1;
    }

    /** Left padding grows by step per level of the item; top padding as given. */
    public static void bindItemIndent(MediaItem item, int base, int top, int step, View root) {
        // Example: base 16, level 2 and step 10 give a left padding of 36, and level 0 leaves just
        // base. Right and bottom padding are kept from the view.
        root.setPadding(base + item.level * step, top, root.getPaddingRight(), root.getPaddingBottom());
    }

    public static void bindTitleBar(String title, String subtitle, int moreVisible, ChannelTitleBar bar) {
        // Any non-zero moreVisible shows the "more" control.
        ViewUtils.bindChannelTitle(title, subtitle, moreVisible != 0, bar);
    }

    public static boolean bindIndicator(List<?> items, PageIndicatorView indicator, int perPage, boolean hideSingle) {
        return ViewUtils.bindIndicator(items, indicator, perPage, hideSingle);
    }

    public static void bindChannelBackground(View root, Channel channel) {
        ViewUtils.showChannelView(root, channel);
    }

    /**
     * 0 every lesson open (free, bought, or a valid period), 1 a guest (trial lessons only),
     * 2 signed in but not bought (trial lessons only).
     */
    public static int getBookStatus(Book book, int chargeType, int periodState) {
        // Any one of three conditions opens every lesson: a charge type that BookTypes rejects, a
        // bought book, or periodState 1. Only when all three fail does the sign-in state choose
        // between 1 and 2.
        if (!BookTypes.isChargeType(chargeType) || book.isPurchased() || periodState == 1) {
            return 0;
        }
        return DeviceUtil.isLoggedIn() ? 2 : 1;
    }
}
