/*
 * Connects CourseContentFragment's five annotated view fields to views looked up by id in the
 * inflated root. The constructor does all lookups at once and fails if any required view is absent
 * or has the wrong type. unbind sets the same fields back to null.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

public class CourseContentFragment_ViewBinding implements Unbinder {
    private CourseContentFragment target;

    public CourseContentFragment_ViewBinding(CourseContentFragment target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.pager_course_content, "field 'pager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.stl_course_content, "field 'tabLayout'", SlidingTabLayout.class);
        target.tabGroup = Utils.findRequiredView(source, R.id.group_course_content_tab, "field 'tabGroup'");
        target.stb = Utils.findRequiredViewAsType(source, R.id.stb_course_content, "field 'stb'", SuperTitleBar.class);
        target.mTouchLayer = Utils.findRequiredViewAsType(source, R.id.touch_layer_course_content, "field 'mTouchLayer'",
                TouchHelperView.class);
    }

    @Override
    public void unbind() {
        CourseContentFragment target = this.target;
        // Unbinding a second time throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tabLayout = null;
        target.tabGroup = null;
        target.stb = null;
        target.mTouchLayer = null;
    }
}
