/*
 * Binds one sticky header row by building a two-line text from a PromoEntry: its title, then a
 * formatted summary of its count, amount and total. Only the first line gets a fixed size and
 * color. ButterKnife fills tvData in the constructor. bind skips entries whose data is null and
 * leaves the row's previous text in place.
 */
package com.bravano.vvportal.promo;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyItem;
import com.bravano.vvportal.promo.model.PromoEntry;

public class PromoStickyHeaderHolder extends RecyclerView.ViewHolder {
    /**
     * Computed once when the class loads by converting 14sp to pixels with the device's display
     * metrics, so every header reuses the same size.
     */
    public static int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, DeviceUtil.getDisplayMetrics());
    public static int textColor = BaseApplication.instance.getResources().getColor(R.color.c_333333);

    @BindView(R.id.tv_promo_sticky_header_data)
    TextView tvData;

    public PromoStickyHeaderHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public static void setHeaderText(TextView tv, PromoEntry item) {

        String text2 = BaseApplication.instance.getString(R.string.s0056, item.count, item.amount, item.total);
        String text = item.title + "\n" + text2;

        // Only the title line gets the larger size and the darker color
        int len = item.title.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // The spans run from 0 to the title's length, so they end before the newline. With the
        // title "May" (length 3), only "May" is styled and the summary line keeps the TextView's
        // defaults.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(textSize), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spannableStringBuilder);
    }

    public void bind(StickyItem<PromoEntry> item) {

        PromoEntry checkoutItem = item.getData();
        if (checkoutItem != null) {
            setHeaderText(tvData, checkoutItem);
        }
    }
}
