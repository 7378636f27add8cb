/*
 * Binds DictMainFragment. The constructor assigns tagCloudView, attaches a debouncing click
 * listener to the search button that calls onSearchEditTextClick, and resolves the two colour
 * fields from the source view's context. unbind clears the view field and the listener, and throws
 * if it is called twice.
 */
package com.bravano.vvportal.dict.main;

import android.content.Context;
import android.view.View;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moxun.tagcloudlib.view.TagCloudView;
import com.bravano.aFUEa02.R;

public class DictMainFragment_ViewBinding implements Unbinder {

    private DictMainFragment target;

    private View viewSearch;

    @UiThread
    public DictMainFragment_ViewBinding(DictMainFragment target, View source) {
        this.target = target;

        View view;
        target.tagCloudView = Utils.findRequiredViewAsType(source, R.id.tag_cloud_dict, "field 'tagCloudView'", TagCloudView.class);
        view = Utils.findRequiredView(source, R.id.btn_search_dict, "method 'onSearchEditTextClick'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchEditTextClick();
            }
        });


        // The colours are read once at bind time; unbind leaves these int fields unchanged.
        Context context = source.getContext();
        target.colorDark = ContextCompat.getColor(context, R.color.dict_blue);
        target.colorLight = ContextCompat.getColor(context, R.color.dict_blue_trans);
    }

    @Override
    public void unbind() {
        DictMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tagCloudView = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
    }
}
