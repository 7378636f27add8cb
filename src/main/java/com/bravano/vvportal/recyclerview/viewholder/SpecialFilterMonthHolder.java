/*
 * Shows one month chip in a filter list and reports taps on it. bind picks the label from
 * filterType and month and styles the chip by filter.selected. onFilterClick posts an
 * ItemDataHolder wrapping the bound filter on the default EventBus; this class never changes
 * filter.selected itself.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.SpecialFilter;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class SpecialFilterMonthHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_special_filter_month)
    TextView tv;

    private SpecialFilter filter;

    public SpecialFilterMonthHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void bind(SpecialFilter filter) {
        this.filter = filter;
        // 类型为0时显示“全部”，否则按月份显示
        if (filter.filterType == 0) {
            ViewUtils.setText(tv, R.string.all);
        }
        else {
            // Integer.MAX_VALUE marks a month that shows s0001 instead of a number; any other
            // month, for example 3, is formatted into s0002.
            if (filter.month != Integer.MAX_VALUE) {
                ViewUtils.setText(tv, R.string.s0002, filter.month);
            }
            else {
                ViewUtils.setText(tv, R.string.s0001);
            }
        }

        // 设置筛选框状态
        if (filter.selected) {
            tv.setTextColor(BaseApplication.instance.getResources().getColor(com.luck.picture.lib.R.color.white));
            tv.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_special_detail_filter_selected));
        }
        else {
            tv.setTextColor(BaseApplication.instance.getResources().getColor(R.color.c_8a8a8a));
            tv.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_special_detail_filter));
        }
    }

    @OnClick(R.id.root_special_filter_month)
    public void onFilterClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Posts the filter saved by the last bind.
        EventBus.getDefault().post(new ItemDataHolder(filter));
    }
}
