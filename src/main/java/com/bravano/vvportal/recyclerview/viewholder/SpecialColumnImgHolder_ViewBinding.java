/*
 * Connects SpecialColumnImgHolder to its row layout. The constructor looks up each required view
 * by id, assigns it to the holder's field, and attaches a debouncing click listener to the root
 * view that calls onSpecialImgClick. unbind clears the fields and the listener. It can succeed
 * only once, because a second call finds target null and throws.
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

public class SpecialColumnImgHolder_ViewBinding implements Unbinder {
    private SpecialColumnImgHolder target;

    /**
     * Kept only so unbind can remove the click listener set in the constructor.
     */
    private View viewRoot;

    public SpecialColumnImgHolder_ViewBinding(final SpecialColumnImgHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView checks no type because splitView is declared as a plain View. The other
        // lookups also check that the view has the field's type.
        target.splitView = Utils.findRequiredView(source, R.id.inside_split_special_column, "field 'splitView'");
        target.ivVipCover = Utils.findRequiredViewAsType(source, R.id.iv_special_vip, "field 'ivVipCover'", NetworkImageView.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_special_img, "field 'iv'", ImageView.class);
        target.tvOriPrice = Utils.findRequiredViewAsType(source, R.id.tv_special_img_ori_price, "field 'tvOriPrice'", TextView.class);
        target.tvCurPrice = Utils.findRequiredViewAsType(source, R.id.tv_special_img_cur_price, "field 'tvCurPrice'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_img_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_img_sub_title, "field 'tvSubTitle'", TextView.class);
        target.tvUpdTime = Utils.findRequiredViewAsType(source, R.id.tv_special_img_upd_time, "field 'tvUpdTime'", TextView.class);
        target.tvDaily = Utils.findRequiredViewAsType(source, R.id.tv_special_img_daily, "field 'tvDaily'", TextView.class);
        view = Utils.findRequiredView(source, R.id.root_special_img, "method 'onSpecialImgClick'");
        viewRoot = view;
        // Rapid repeat clicks are dropped here before they reach onSpecialImgClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSpecialImgClick();
            }
        });
    }

    @Override
    public void unbind() {
        SpecialColumnImgHolder target = this.target;
        // A null target means unbind has already run, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.splitView = null;
        target.ivVipCover = null;
        target.iv = null;
        target.tvOriPrice = null;
        target.tvCurPrice = null;
        target.tvTitle = null;
        target.tvSubTitle = null;
        target.tvUpdTime = null;
        target.tvDaily = null;

        // Removing the listener also drops the reference to target that the anonymous listener
        // captured.
        viewRoot.setOnClickListener(null);
        viewRoot = null;
    }
}
