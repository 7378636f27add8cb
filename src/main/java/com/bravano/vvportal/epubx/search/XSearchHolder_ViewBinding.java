/*
 * Assigns the hit holder's chapter and content text views by id for ButterKnife.bind, and sets
 * them back to null on unbind.
 */
package com.bravano.vvportal.epubx.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class XSearchHolder_ViewBinding implements Unbinder {
    private XSearchHolder target;

    public XSearchHolder_ViewBinding(XSearchHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from the row layout or the view is not a
        // TextView.
        target.mTvChapter = Utils.findRequiredViewAsType(source, R.id.tv_epubx_search_chapter, "field 'mTvChapter'", TextView.class);
        target.mTtvResult = Utils.findRequiredViewAsType(source, R.id.tv_epubx_search_result, "field 'mTtvResult'", TextView.class);

    }

    @Override
    public void unbind() {
        XSearchHolder target = this.target;
        // Single use: a second call throws, as target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvChapter = null;
        target.mTtvResult = null;

    }
}
