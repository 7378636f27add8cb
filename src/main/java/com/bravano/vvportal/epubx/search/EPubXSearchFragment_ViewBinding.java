/*
 * Connects an EPubXSearchFragment to its inflated layout. The constructor looks up each required
 * view by id, assigns it to the fragment's public field and wires three click listeners to the
 * fragment's handlers. unbind undoes all of it. This object is the Unbinder that ButterKnife.bind
 * returns to the fragment.
 */
package com.bravano.vvportal.epubx.search;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class EPubXSearchFragment_ViewBinding implements Unbinder {
    private EPubXSearchFragment target;

    /**
     * Kept only so unbind can detach the click listeners from the same views.
     */
    private View viewCancel;
    private View viewDelete;
    private View viewBackLayout;

    public EPubXSearchFragment_ViewBinding(final EPubXSearchFragment target, View source) {
        this.target = target;

        View view;
        target.mTriangleView = Utils.findRequiredView(source, R.id.viewer_search_triangle, "field 'mTriangleView'");
        target.mGroupSearchContent = Utils.findRequiredView(source, R.id.group_epubx_search_content, "field 'mGroupSearchContent'");
        // findRequiredView throws when the id is absent, and the description string becomes part
        // of that error message.
        view = Utils.findRequiredView(source, R.id.btn_search_cancel_epubx, "field 'mBtnCancelSearch' and method 'onCancelBtnClick'");
        target.mBtnCancelSearch = Utils.castView(view, R.id.btn_search_cancel_epubx, "field 'mBtnCancelSearch'", TextView.class);
        viewCancel = view;
        // DebouncingOnClickListener drops clicks that follow too closely on the previous one,
        // before the fragment's own ClickGuard check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelBtnClick();
            }
        });
        target.mEditTextSearch = Utils.findRequiredViewAsType(source, R.id.et_search_epubx, "field 'mEditTextSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_search_delete_epubx, "field 'mBtnDel' and method 'onDelClick'");
        target.mBtnDel = view;
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDelClick();
            }
        });
        target.mSearchResultView = Utils.findRequiredViewAsType(source, R.id.rv_epubx_search, "field 'mSearchResultView'", RecyclerView.class);
        // The back layout has no field; only its click handler is wired.
        view = Utils.findRequiredView(source, R.id.back_search_epubx_layout, "method 'clickHideSearchDialog'");
        viewBackLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickHideSearchDialog();
            }
        });
    }

    @Override
    public void unbind() {
        EPubXSearchFragment target = this.target;
        // Single use: a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTriangleView = null;
        target.mGroupSearchContent = null;
        target.mBtnCancelSearch = null;
        target.mEditTextSearch = null;
        target.mBtnDel = null;
        target.mSearchResultView = null;

        // Removing the listeners leaves the views with no reference to the fragment.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewBackLayout.setOnClickListener(null);
        viewBackLayout = null;
    }
}
