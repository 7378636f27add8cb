/*
 * Turns a book's format, price, buyer count and cover into the detail header's views. The
 * open-button label is chosen once in openLabel and shared by both button setters, which differ
 * only in whether the format is passed in or read from the book's typeCode. Count and cover read
 * the book inside BookDetailData, while price and type badge are handed to ViewUtils unchanged.
 */
package com.bravano.vvportal.helper;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;

/**
 * Binding of a book's detail header: open-button label, buyer count, price, badge and cover.
 */
public class BookDetailViewHelper {

    /** "Listen" for sound formats, "watch" for video, "read" for the rest. */
    private static String openLabel(int format, Resources res) {
        // The checks run in order, so a format that both a sound test and a video test accept gets
        // the listen label.
        if (BookTypes.isAudio(format) || BookTypes.isRadio(format) || BookTypes.isListeningBook(format)) {
            return res.getString(R.string.settings_open_listen);
        }
        if (BookTypes.isVideo(format) || BookTypes.isMultimedia(format) || BookTypes.isCourse(format)) {
            return res.getString(R.string.settings_open_watch);
        }
        return res.getString(R.string.settings_open_read);
    }

    public static void setButtonStatus(TextView button, int format, Resources res) {
        ViewUtils.setText(button, openLabel(format, res));
    }

    /**
     * Gives the same label as setButtonStatus, with the format taken from data.book.typeCode.
     */
    public static void setOpenButton(TextView button, BookDetailData data, Resources res) {
        ViewUtils.setText(button, openLabel(data.book.typeCode, res));
    }

    /** How many bought it, shown for priced books that someone bought. */
    public static void setCount(BookDetailData data, int displayPrice, Resources res, TextView view) {
        int count = data.book.buyCount;
        // Both conditions must hold: a displayPrice of 0 hides the line even when there are
        // buyers, and a count of 0 or less hides it for a priced book. Passing null makes
        // setTextOrGone hide the view.
        ViewUtils.setTextOrGone(view, displayPrice != 0 && count > 0 ? res.getString(R.string.settings_buy_count, count) : null);
    }

    public static void setPrice(Book book, TextView originalView, TextView currentView) {
        ViewUtils.setPrice(book, originalView, currentView);
    }

    public static void loadTypeFlag(ImageView view, int format) {
        ViewUtils.setBookTypeFlag(view, format);
    }

    /** Loads the cover and returns its URL (empty when the book has none). */
    public static String loadCover(BookDetailData data, NetworkImageView view, Resources res) {
        String url = ImageHelper.getItemCoverUrl(data.book);
        // INVISIBLE rather than GONE keeps the cover's space in the layout, and callers get ""
        // rather than null from both branches.
        if (url == null || url.isEmpty()) {
            view.setVisibility(View.INVISIBLE);
            return "";
        }
        // Loading is keyed on data.book.bookType, not on the typeCode that the button label uses.
        ImageHelper.loadNetworkImageByType(view, url, data.book.bookType);
        return url;
    }
}
