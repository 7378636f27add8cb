/*
 * Binds each ClassroomInfo row to the holder layout. It shows the classroom name and picks one of
 * two background drawables according to the item's selected flag.
 */
package com.bravano.vvportal.course.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.ClassroomInfo;

import java.util.List;

public class ClassroomChooseAdapter extends BaseQuickAdapter<ClassroomInfo, BaseViewHolder> {

    public ClassroomChooseAdapter(int layoutResId, List<ClassroomInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassroomInfo item) {
        helper.setText(R.id.tv_classroom_holder, item.name);
        // convert runs again for every visible row on notifyDataSetChanged, so changing the
        // selected flags and then refreshing is enough to restyle the rows.
        helper.setBackgroundRes(R.id.tv_classroom_holder, item.selected ? R.drawable.bg_corner_classroom_choose : R.drawable.bg_corner_classroom_choose_def);
    }
}
