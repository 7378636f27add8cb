/*
 * Answers access and tap-action questions for a special column's items and formats their dates.
 * The result of getAccessState is the accessState that getMediaIndex expects. Both date formatters
 * pass through date(), which accepts seconds or milliseconds.
 */
package com.bravano.vvportal.helper;

import android.content.Context;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.DateFormats;

import java.util.Date;

/**
 * A special column's items: whether the reader may open them (trial items aside) and their
 * dates.
 */
public class ColumnHelper {

    /** Times below this are seconds, not milliseconds. */
    private static final long MS_THRESHOLD = 100000000000L;

    /**
     * 0 all items open (free or bought, purchaseStatus 1), 1 a guest (trial items only),
     * 2 signed in but not bought (trial items only).
     */
    public static int getAccessState(Book column, int chargeType, int purchaseStatus) {
        // purchaseStatus 1 and column.isPurchased() each count as bought, and a charge type that
        // BookTypes.isChargeType rejects counts as free.
        if (!BookTypes.isChargeType(chargeType) || purchaseStatus == 1 || column.isPurchased()) {
            return 0;
        }
        return DeviceUtil.isLoggedIn() ? 2 : 1;
    }

    /**
     * What a tap on the item does (the action of BookStoreActivity.onSpecialColumnClick). Past the
     * trial (item.index is 1-based, as the trial count) a guest is asked to log in (6) and a
     * signed-in reader who has not bought the column goes to its purchase (5); an open item plays,
     * audio and video in the player (1), anything else in its book's viewer (4).
     */
    public static int getMediaIndex(int accessState, MediaItem2 item, int trialCount) {
        // Example: with trialCount 3, a guest (state 1) tapping item 4 gets 6, while item 3 plays.
        // State 0 never blocks an item, whatever its index.
        if ((accessState == 1 || accessState == 2) && item.index > trialCount) {
            return accessState == 1 ? 6 : 5;
        }
        return item.isAudio() || item.isVideo() ? 1 : 4;
    }

    private static Date date(long time) {
        // Example: 5000 is below the threshold and becomes 5,000,000 ms, while a value of
        // 100,000,000,000 or more is used as milliseconds unchanged.
        return new Date(time < MS_THRESHOLD ? time * 1000 : time);
    }

    public static String getUpdateText(Context context, long updateTime) {
        // A zero or negative time means there is no update time, so the caller gets an empty
        // string rather than a formatted epoch.
        if (updateTime <= 0) {
            return "";
        }
        return context.getString(R.string.settings_column_update, DateFormats.getDateFormat().format(date(updateTime)));
    }

    public static String formatPublishTime(Context context, long publishTime, boolean withTime) {
        if (publishTime <= 0) {
            return "";
        }
        // withTime selects the date-time pattern; otherwise only the date is shown.
        return (withTime ? DateFormats.getDateTimeFormat() : DateFormats.getDateFormat()).format(date(publishTime));
    }
}
