/*
 * Connects a LessonSelectFragment to its inflated layout: the constructor looks up each view by
 * id, stores it in the fragment's fields, and attaches click listeners that call the fragment's
 * handlers. unbind reverses this by nulling the fragment's fields and detaching every listener,
 * and it can run only once; a second call throws. Each lookup throws if a required id is missing,
 * naming the field or method in the message.
 */
package com.bravano.vvportal.goods;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class LessonSelectFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which marks the bindings as cleared.
     */
    private LessonSelectFragment target;

    /**
     * Views that get listeners are kept here so unbind can detach them; the select-all and
     * filter-button views have no fragment field and are held only here.
     */
    private View viewLeft;
    private View viewRight;
    private View viewFilterGroup;
    private View viewSelectAll;
    private View viewFilterButton;

    public LessonSelectFragment_ViewBinding(LessonSelectFragment target, View source) {
        this.target = target;

        View view;
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_lesson_select, "field 'pft'", PopupFragmentTitle.class);
        view = Utils.findRequiredView(source, R.id.btn_lesson_select_left, "field 'btnLeft' and method 'onLeftClick'");
        target.btnLeft = view;
        viewLeft = view;
        // DebouncingOnClickListener ignores clicks arriving in rapid succession after one it has
        // just accepted, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_lesson_select_right, "field 'btnRight' and method 'onRightClick'");
        target.btnRight = view;
        viewRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightClick();
            }
        });
        target.tvFilter = Utils.findRequiredViewAsType(source, R.id.tv_lesson_select_filter, "field 'tvFilter'", TextView.class);
        target.tvFilterCount = Utils.findRequiredViewAsType(source, R.id.tv_lesson_select_filter_count, "field 'tvFilterCount'", TextView.class);
        target.tvRealPrice = Utils.findRequiredViewAsType(source, R.id.tv_lesson_select_real_price, "field 'tvRealPrice'", TextView.class);
        target.tvOriPrice = Utils.findRequiredViewAsType(source, R.id.tv_lesson_select_ori_price, "field 'tvOriPrice'", TextView.class);
        target.tvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_lesson_select_selected_count, "field 'tvSelectedCount'", TextView.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_lesson_select, "field 'rv'", RecyclerView.class);
        target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_lesson_select_filter, "field 'rvFilter'", RecyclerView.class);
        // The filter panel's container is both a field and a click target; tapping it hides the
        // panel.
        view = Utils.findRequiredView(source, R.id.group_rv_lesson_select_filter, "field 'gorupFilter' and method 'onHideRVFilter'");
        target.gorupFilter = view;
        viewFilterGroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHideRVFilter();
            }
        });
        // Select-all and the filter button are bound only for their clicks.
        view = Utils.findRequiredView(source, R.id.tv_lesson_select_filter_select_all, "method 'onSelectAllClick'");
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectAllClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_lesson_select_filter, "method 'onBtnFilterClick'");
        viewFilterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnFilterClick();
            }
        });
    }

    @Override
    public void unbind() {
        LessonSelectFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fragment fields are cleared so the fragment holds no views once its view is destroyed.
        target.pft = null;
        target.btnLeft = null;
        target.btnRight = null;
        target.tvFilter = null;
        target.tvFilterCount = null;
        target.tvRealPrice = null;
        target.tvOriPrice = null;
        target.tvSelectedCount = null;
        target.rv = null;
        target.rvFilter = null;
        target.gorupFilter = null;

        // Removing the listeners drops their references to the fragment.
        viewLeft.setOnClickListener(null);
        viewLeft = null;
        viewRight.setOnClickListener(null);
        viewRight = null;
        viewFilterGroup.setOnClickListener(null);
        viewFilterGroup = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewFilterButton.setOnClickListener(null);
        viewFilterButton = null;
    }
}
