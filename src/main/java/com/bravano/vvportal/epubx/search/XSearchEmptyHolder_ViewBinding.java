/*
 * Binds the empty-result holder's text view by id for ButterKnife.bind and clears it again on
 * unbind.
 */
package com.bravano.vvportal.epubx.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class XSearchEmptyHolder_ViewBinding implements Unbinder {
    private XSearchEmptyHolder target;

    public XSearchEmptyHolder_ViewBinding(XSearchEmptyHolder target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a TextView.
        target.mTtvResult = Utils.findRequiredViewAsType(source, R.id.tv_epubx_search_empty_result, "field 'mTtvResult'", TextView.class);

    }

    @Override
    public void unbind() {
        XSearchEmptyHolder target = this.target;
        // A second unbind throws, as the target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTtvResult = null;

    }
}
