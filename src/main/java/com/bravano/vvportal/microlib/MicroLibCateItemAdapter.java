/*
 * Adapts a list of MicroLibCategory records to a list view. Each row is inflated from
 * holder_micro_lib_cate_item, and BaseQuickAdapter calls convert for every bound row to show that
 * record's name.
 */
package com.bravano.vvportal.microlib;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.List;

public class MicroLibCateItemAdapter extends BaseQuickAdapter<MicroLibCategory, BaseViewHolder> {

    public MicroLibCateItemAdapter(List<MicroLibCategory> data) {
        super(R.layout.holder_micro_lib_cate_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MicroLibCategory s) {
        helper.setText(R.id.tv_micro_lib_cate_item, s.name);
    }
}
