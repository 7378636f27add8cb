/*
 * Renders top-level categories and draws the row at the selected index larger, in the highlight
 * colour and with a check mark. The selected index and the colour are fixed at construction, since
 * there is no setter.
 */
package com.bravano.vvportal.microlib.cate;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.model.MicroLibTopCate;
import com.bravano.vvportal.util.ViewUtils;

import java.util.List;

/**
 * 微资源 分类页面 第一级分类
 */
public class MicroLibCateTopAdapter extends BaseQuickAdapter<MicroLibTopCate, BaseViewHolder> {
    /**
     * Adapter position shown as selected, fixed at construction.
     */
    private int selectedPosition;
    int selectedColor;
    int normalColor;

    public MicroLibCateTopAdapter(List<MicroLibTopCate> data, int index, int selectedColor) {
        super(R.layout.holder_cate_top, data);
        selectedPosition = index;
        this.selectedColor = selectedColor;
        normalColor = BaseApplication.instance.getResources().getColor(R.color.c_1d1d1d);
    }

    @Override
    protected void convert(BaseViewHolder helper, MicroLibTopCate item) {
        // Size, colour and check visibility are set in both branches, so a recycled holder never
        // keeps another row's highlight.
        boolean selected = helper.getAdapterPosition() == selectedPosition;
        TextView tvTitle = helper.getView(R.id.tv_cate_top);
        CheckMarkView ivCheck = helper.getView(R.id.ic_cate_top);
        // Tints the check mark on every row, even though only the selected row shows it.
        ivCheck.setPaintColor(selectedColor);
        if (selected) {
            tvTitle.setTextSize(16);
            tvTitle.setTextColor(selectedColor);
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setTextSize(15);
            tvTitle.setTextColor(normalColor);
            // INVISIBLE keeps the check mark's space, so the row layout does not shift between
            // selected and unselected rows.
            ivCheck.setVisibility(View.INVISIBLE);
        }
        if (item != null) {
            ViewUtils.setText(tvTitle, item.name);
        }
    }
}
