/*
 * Fills FavoriteFragment's title bar and list fields from the inflated layout when
 * ButterKnife.bind runs, and clears them on unbind. findRequiredViewAsType throws if an id is
 * missing or has the wrong type.
 */
package com.bravano.vvportal.microlib.favorite;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class FavoriteFragment_ViewBinding implements Unbinder {
    private FavoriteFragment target;

    public FavoriteFragment_ViewBinding(FavoriteFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_favorite, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_favorite, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FavoriteFragment target = this.target;
        // Because target is nulled on the first unbind, a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.rv = null;
    }
}
