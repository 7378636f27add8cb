/*
 * Wires a MicroLibItemDetailFragment's view fields and click handlers to its inflated layout, and
 * tears them down. The constructor finds each required view by id, assigns it to the fragment and
 * attaches debounced listeners that call onBackToTop and onSearchClick. The two clickable views
 * are also kept in fields of their own so unbind can detach their listeners after clearing the
 * fragment's fields. unbind can succeed only once, because it nulls the target and throws if
 * called again.
 */
package com.bravano.vvportal.microlib.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.bravano.aFUEa02.R;

public class MicroLibItemDetailFragment_ViewBinding implements Unbinder {
    private MicroLibItemDetailFragment target;

    private View viewBtnBTT;
    private View viewFakeSearchBar;

    public MicroLibItemDetailFragment_ViewBinding(final MicroLibItemDetailFragment target, View source) {
        this.target = target;

        target.containerWebView = Utils.findRequiredViewAsType(source, R.id.container_item_detail_webview, "field 'containerWebView'", NestedScrollView.class);
        View btnView = Utils.findRequiredView(source, R.id.btn_ml_btt, "field 'btnBTT' and method 'onBackToTop'");
        target.btnBTT = btnView;
        viewBtnBTT = btnView;
        // DebouncingOnClickListener ignores further clicks until the re-enable it posts on the
        // first click has run, so a quick double tap calls onBackToTop once.
        btnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackToTop();
            }
        });

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.micro_lib_item_detail_title, "field 'tvTitle'", TextView.class);
        target.btnReturn = Utils.findRequiredView(source, R.id.btn_micro_lib_item_detail_return, "field 'btnReturn'");
        target.groupTitle = Utils.findRequiredView(source, R.id.group_micro_lib_item_detail, "field 'groupTitle'");
        target.btnShare = Utils.findRequiredView(source, R.id.btn_micro_lib_item_detail_share, "field 'btnShare'");
        target.btnFav = Utils.findRequiredViewAsType(source, R.id.btn_micro_lib_item_detail_fav, "field 'btnFav'", ImageView.class);
        View searchView = Utils.findRequiredView(source, R.id.tv_micro_lib_item_detail, "field 'tvFakeSearchBar' and method 'onSearchClick'");
        // The view is fetched untyped first so the same instance serves both as the listener
        // holder and as the TextView field. castView throws, naming the field, if the view is not
        // a TextView.
        target.tvFakeSearchBar = Utils.castView(searchView, R.id.tv_micro_lib_item_detail, "field 'tvFakeSearchBar'", TextView.class);
        viewFakeSearchBar = searchView;
        searchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClick();
            }
        });

        target.tvIntro = Utils.findRequiredViewAsType(source, R.id.micro_lib_item_detail_desc, "field 'tvIntro'", TextView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.abl_micro_lib_item, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        MicroLibItemDetailFragment target = this.target;
        // Nulling target before clearing the fields is what makes a repeated unbind call fail
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerWebView = null;
        target.btnBTT = null;

        target.tvTitle = null;
        target.btnReturn = null;
        target.groupTitle = null;
        target.btnShare = null;
        target.btnFav = null;
        target.tvFakeSearchBar = null;
        target.tvIntro = null;
        target.appBarLayout = null;

        // Removing the listeners releases the anonymous classes that capture target, so these
        // views no longer reference the fragment after unbind.
        viewBtnBTT.setOnClickListener(null);
        viewBtnBTT = null;
        viewFakeSearchBar.setOnClickListener(null);
        viewFakeSearchBar = null;
    }
}
