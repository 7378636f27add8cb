/*
 * Binds one page-range chip in the lesson filter grid, showing its range as start~end and
 * switching text colour and background between the selected and unselected styles according to
 * item.selected.
 */
package com.bravano.vvportal.goods;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.goods.model.FilterModel;

import java.util.List;

public class LessonSelectFilterAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {

    public LessonSelectFilterAdapter(int layoutResId, List<FilterModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        helper.setText(R.id.tv_special_filter_month, item.startNo + "~" + item.endNo);
        TextView tv = helper.getView(R.id.tv_special_filter_month);
        // Both branches set colour and background, so a recycled chip never keeps the other
        // state's styling.
        if (item.selected) {
            tv.setTextColor(BaseApplication.instance.getResources().getColor(com.luck.picture.lib.R.color.white));
            tv.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_special_detail_filter_selected));
        } else {
            tv.setTextColor(BaseApplication.instance.getResources().getColor(R.color.c_8a8a8a));
            tv.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_special_detail_filter));
        }
    }
}
