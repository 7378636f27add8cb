/*
 * Binds a MicroLibGroupDetailFragment's view fields to its inflated layout and releases them
 * again. The constructor looks up each view by id, casts it where needed, stores the title bar
 * height in pixels and keeps the fragment as target. unbind clears the view fields and the target,
 * so it can succeed only once per binding.
 */
package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

public class MicroLibGroupDetailFragment_ViewBinding implements Unbinder {
    private MicroLibGroupDetailFragment target;

    public MicroLibGroupDetailFragment_ViewBinding(MicroLibGroupDetailFragment target, View source) {
        this.target = target;

        // Utils.findRequiredView throws an exception naming the field when an id is missing, so a
        // layout that drops one of these ids fails here rather than later with a null view.
        target.nsll = Utils.findRequiredViewAsType(source, R.id.nsll_micro_lib_group_detail, "field 'nsll'", StickyHeaderLayout.class);
        target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_group_detail_intro, "field 'tvIntro'", TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_micro_lib_group_detail, "field 'ivCover'", NetworkImageView.class);
        target.stb = Utils.findRequiredViewAsType(source, R.id.stb_micro_lib_group_detail, "field 'stb'", SuperTitleBar.class);
        // tabGroup is typed as a plain View, so no cast is made.
        target.tabGroup = Utils.findRequiredView(source, R.id.tab_micro_lib_group_detail, "field 'tabGroup'");
        target.stl = Utils.findRequiredViewAsType(source, R.id.stl_micro_lib_group_detail, "field 'stl'", SlidingTabLayout.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager_micro_lib_group_detail, "field 'pager'", ViewPager.class);

        Context context = source.getContext();
        Resources res = context.getResources();

        target.titleHeight = res.getDimensionPixelSize(R.dimen.title_bar_height);
    }

    @Override
    public void unbind() {
        MicroLibGroupDetailFragment target = this.target;
        // Nulling target before clearing the fields is what makes a second unbind call hit this
        // exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nsll = null;
        target.tvIntro = null;
        target.ivCover = null;
        target.stb = null;
        target.tabGroup = null;
        target.stl = null;
        target.pager = null;
    }
}
