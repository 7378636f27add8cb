/*
 * Connects BannerCourseItemHolder to its row layout. The constructor looks up each required view
 * by id, assigns it to the holder's field, and attaches a debouncing click listener to the root
 * view that calls onItemCourseClick. unbind reverses this by clearing the fields and the listener.
 * It can succeed only once, because a second call finds target null and throws.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;

public class BannerCourseItemHolder_ViewBinding implements Unbinder {
    private BannerCourseItemHolder target;

    /**
     * Kept only so unbind can remove the click listener set in the constructor.
     */
    private View viewRoot;

    public BannerCourseItemHolder_ViewBinding(final BannerCourseItemHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if no view has this id or if the view has another type. The
        // quoted text names the field in that failure message.
        target.ivCoverVip = Utils.findRequiredViewAsType(source, R.id.iv_course_item_vip, "field 'ivCoverVip'", NetworkImageView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_item_course, "field 'ivCover'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_item_course_name, "field 'tvName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_item_course_author, "field 'tvAuthor'", TextView.class);
        target.tvCurPrice = Utils.findRequiredViewAsType(source, R.id.tv_item_course_cur_price, "field 'tvCurPrice'", TextView.class);
        target.tvOriPrice = Utils.findRequiredViewAsType(source, R.id.tv_item_course_ori_price, "field 'tvOriPrice'", TextView.class);
        target.bl = Utils.findRequiredView(source, R.id.bl_course_item, "field 'bl'");
        view = Utils.findRequiredView(source, R.id.root_item_course, "method 'onItemCourseClick'");
        viewRoot = view;
        // A DebouncingOnClickListener drops clicks that come too soon after one it has just
        // handled, so rapid taps reach onItemCourseClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemCourseClick();
            }
        });
    }

    @Override
    public void unbind() {
        BannerCourseItemHolder target = this.target;
        // A null target means unbind has already run, so a second call fails here instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCoverVip = null;
        target.ivCover = null;
        target.tvName = null;
        target.tvAuthor = null;
        target.tvCurPrice = null;
        target.tvOriPrice = null;
        target.bl = null;

        // Removing the listener also drops the reference to target that the anonymous listener
        // captured.
        viewRoot.setOnClickListener(null);
        viewRoot = null;
    }
}
