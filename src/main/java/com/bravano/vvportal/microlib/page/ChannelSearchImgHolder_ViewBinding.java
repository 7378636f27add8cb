/*
 * Binds ChannelSearchImgHolder's views from the row layout and routes clicks on the search bar and
 * the category button to onSearchBarClick and onCateClick. Each click goes through ButterKnife's
 * DebouncingOnClickListener, which drops a click that comes too soon after another. The two
 * clickable views are also kept in their own fields, so unbind can remove their listeners after it
 * has nulled the holder's fields.
 */
package com.bravano.vvportal.microlib.page;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;

public class ChannelSearchImgHolder_ViewBinding implements Unbinder {
    private ChannelSearchImgHolder target;

    private View searchImgButton;
    private View cateButton;

    public ChannelSearchImgHolder_ViewBinding(final ChannelSearchImgHolder target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent, and the description string names the field
        // and method in that error.
        View searchImgView = Utils.findRequiredView(source, R.id.btn_micro_lib_search_img, "field 'btnSearchImg' and method 'onSearchBarClick'");

        target.btnSearchImg = searchImgView;
        this.searchImgButton = searchImgView;
        searchImgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchBarClick();
            }
        });

        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_search_img_logo, "field 'ivLogo'", NetworkImageView.class);
        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rv_micro_lib_search_history, "field 'rvHistory'", RecyclerView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_search_img_hint, "field 'tvHint'", TextView.class);

        View cateView = Utils.findRequiredView(source, R.id.btn_search_img_cate, "field 'btnCate' and method 'onCateClick'");
        target.btnCate = cateView;
        cateButton = cateView;
        cateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCateClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChannelSearchImgHolder target = this.target;
        // Only the first unbind proceeds; target is nulled here, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSearchImg = null;
        target.ivLogo = null;
        target.rvHistory = null;
        target.tvHint = null;
        target.btnCate = null;

        // Removing the listeners stops a recycled view from calling into a holder whose fields are
        // now null.
        searchImgButton.setOnClickListener(null);
        searchImgButton = null;

        cateButton.setOnClickListener(null);
        cateButton = null;
    }
}
