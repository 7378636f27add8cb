/*
 * Shows or hides a column's buyer-count line by the same rule as BookDetailViewHelper.setCount,
 * with the text taken from a Context instead of Resources.
 */
package com.bravano.vvportal.helper;

import android.content.Context;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.util.ViewUtils;

/**
 * The "n bought it" line of a special column, shown while the column is priced and bought.
 */
public class BuyCountHelper {

    public static void setBuyCount(TextView view, int format, int displayPrice, Context context, BookDetailData data) {
        int count = data.book.buyCount;
        // Example: displayPrice 0 with 5 buyers hides the view, while displayPrice 100 with 5
        // buyers shows the count.
        ViewUtils.setTextOrGone(view, displayPrice != 0 && count > 0
                ? context.getString(R.string.settings_buy_count, count) : null);
    }
}
