/*
 * Shows one dot per real banner item and highlights the dot of the selected page.
 * setViewPagerAdapter must come before rebuildIndicators or setSelectedPosition, since both read
 * the adapter, and rebuildIndicators should follow each setData so the dot count matches
 * getDataCount.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;

import java.util.ArrayList;

public class BigBannerIndicator extends LinearLayout {

    private final LayoutInflater inflater;
    private BigBannerAdapter adapter;
    ArrayList<View> itemViews = new ArrayList();

    public BigBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
    }

    public void rebuildIndicators() {
        int count = this.adapter.getDataCount();

        // Old dots are removed first, so calling this again after new data never stacks dots.
        this.removeAllViews();
        this.itemViews.clear();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                View view = this.inflater.inflate(R.layout.item_big_banner_indicator, this, false);
                this.addView(view);
                itemViews.add(view);
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Virtual pages fold to an item index: page 502 with 4 items highlights dot 2, and every
        // other dot gets the plain drawable.
        int i = adapter.toRealPosition(position);
        int size = itemViews.size();
        Resources resources = BaseApplication.instance.getResources();
        for (int j = 0; j < size; j++) {
            itemViews.get(j).setBackground(resources.getDrawable(j == i ? R.drawable.pager_indicator_selected : R.drawable.pager_indicator));
        }
    }


    public void setViewPagerAdapter(BigBannerAdapter adapter) {
        this.adapter = adapter;
    }

}
