/*
 * Wires CourseSelectFragment to its layout. Required views are looked up into the fragment's
 * fields, and three buttons get debounced click listeners that call the fragment's handlers. The
 * pager padding is read from a dimension resource. unbind clears every view field and listener but
 * leaves the padding value, and it can run only once.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class CourseSelectFragment_ViewBinding implements Unbinder {
    private CourseSelectFragment target;

    private View returnView;
    private View menuView;
    private View favView;

    public CourseSelectFragment_ViewBinding(final CourseSelectFragment target, View source) {
        this.target = target;

        View view;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_course_select, "field 'rootView'", ConstraintLayout.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb_course_select, "field 'pb'", RoundRectProgressBar.class);
        target.pbLoading = Utils.findRequiredView(source, R.id.course_select_pb, "field 'pbLoading'");
        target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_course_select_top, "field 'tvTop'", TextView.class);
        // This button is stored in btnFav and also wired to onFavClick, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.btn_course_select_right, "field 'btnFav' and method 'onFavClick'");
        target.btnFav = view;
        favView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFavClick();
            }
        });
        target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_select, "field 'pager'", FlexibleViewPager.class);
        target.loadLeft = Utils.findRequiredView(source, R.id.group_course_select_load_left, "field 'loadLeft'");
        target.loadRight = Utils.findRequiredView(source, R.id.group_course_select_load_right, "field 'loadRight'");
        target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_left, "field 'tvLoadLeft'", TextView.class);
        target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_right, "field 'tvLoadRight'", TextView.class);
        target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
        view = Utils.findRequiredView(source, R.id.btn_course_select_center, "method 'onMenuClick'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_select_left, "method 'onReturnClick'");
        returnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });

        // Resources come from the source view's context, and getDimensionPixelSize rounds the
        // dimension to whole pixels, giving at least 1 for a nonzero value.
        android.content.res.Resources res = source.getContext().getResources();

        target.pagerPadding = res.getDimensionPixelSize(R.dimen.course_select_page_margin);
    }

    @Override
    public void unbind() {
        // Reading and clearing target first makes a second call throw before anything else
        // changes.
        CourseSelectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.pb = null;
        target.pbLoading = null;
        target.tvTop = null;
        target.btnFav = null;
        target.pager = null;
        target.loadLeft = null;
        target.loadRight = null;
        target.tvLoadLeft = null;
        target.tvLoadRight = null;
        target.mPuppet = null;

        // Listeners are detached from the kept button views, so the buttons no longer reach the
        // fragment after unbinding.
        favView.setOnClickListener(null);
        favView = null;
        menuView.setOnClickListener(null);
        menuView = null;
        returnView.setOnClickListener(null);
        returnView = null;
    }
}
