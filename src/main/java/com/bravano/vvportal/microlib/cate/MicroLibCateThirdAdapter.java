/*
 * Renders third-level subcategories as plain rows that show each name, with no selection state.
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
 * 微资源 分类页面 第三级分类
 */
public class MicroLibCateThirdAdapter extends BaseQuickAdapter<MicroLibSubCate, BaseViewHolder> {

    public MicroLibCateThirdAdapter(List<MicroLibSubCate> data) {
        super(R.layout.holder_cate_third, data);
        BaseApplication.instance.getResources().getColor(R.color.c_f3A810);
        BaseApplication.instance.getResources().getColor(R.color.c_f3f4f5);
    }

    /**
     * Sets only the title text; a null item leaves the recycled row's text unchanged.
     */
    @Override
    protected void convert(BaseViewHolder helper, MicroLibSubCate item) {
        TextView tvTitle = helper.getView(R.id.tv_cate_third);

        if (item != null) {
            ViewUtils.setText(tvTitle, item.name);
        }
    }
}
