/*
 * Binds each growth-record row to a measurement's preformatted date, month and head, height and
 * weight texts, and turns on swiping for the row. onCreateViewHolder registers the content area
 * and the delete area as child click targets, so clicks on them reach the adapter's child-click
 * callback.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.multimedia.video.SwipeMenuLayout;

import java.util.List;

public class BabyGrowthRecordAdapter extends BaseQuickAdapter<BabyMeasurement, BaseViewHolder>{

    public BabyGrowthRecordAdapter(@LayoutRes int layoutResId, @Nullable List<BabyMeasurement> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BabyMeasurement item) {
        helper.setText(R.id.tv_gr_holder_time, item.dateText)
                .setText(R.id.tv_gr_holder_month, item.monthLabel)
                .setText(R.id.tv_gr_holder_head_data, item.headText)
                .setText(R.id.tv_gr_holder_height_data, item.heightText)
                .setText(R.id.tv_gr_holder_weight_data, item.weightText);
        SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipe_gr);
        // Set on every bind, because holders are reused across rows.
        swipeMenuLayout.setSwipeEnabled(true);

        View contentView = helper.getView(R.id.group_gr_holder_content);
        ViewHelper.adjust(contentView);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Registered once per holder at creation instead of on every bind.
        holder.addOnClickListener(R.id.group_gr_holder_content, R.id.group_gr_holder_del);
        return holder;
    }
}
