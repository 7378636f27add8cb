/*
 * Renders second-level subcategories as rows, and the background colour marks the one row at the
 * selected position. The starting index and the highlight colour come from the constructor, while
 * the normal colour is a fixed resource. setSelectedPosition only stores the index, so the caller
 * must refresh the rows for the change to show.
 */
package com.bravano.vvportal.microlib.cate;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.model.MicroLibSubCate;
import com.bravano.vvportal.util.ViewUtils;

import java.util.List;

/**
 * 微资源 分类页面 第二级分类
 */
public class MicroLibCateSecondAdapter extends BaseQuickAdapter<MicroLibSubCate, BaseViewHolder> {
    /**
     * Adapter position drawn in selectedColor; it starts at the index passed to the constructor.
     */
    private int selectedPosition;
    int selectedColor;
    int normalColor;

    public MicroLibCateSecondAdapter(List<MicroLibSubCate> data, int index, int selectedColor) {
        super(R.layout.holder_cate_second, data);
        selectedPosition = index;
        this.selectedColor = selectedColor;
        normalColor = BaseApplication.instance.getResources().getColor(R.color.c_f3f4f5);
    }

    /**
     * Does not notify the adapter, so the rows change only when they are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, MicroLibSubCate item) {
        // Compares the holder's adapter position; for example, with selectedPosition 2 only the
        // third row gets selectedColor.
        boolean selected = helper.getAdapterPosition() == selectedPosition;
        TextView tvTitle = helper.getView(R.id.tv_cate_second);
        helper.setBackgroundColor(R.id.root_cate_second, selected ? selectedColor : normalColor);
        if (item != null) {
            ViewUtils.setText(tvTitle, item.name);
        }
    }
}
