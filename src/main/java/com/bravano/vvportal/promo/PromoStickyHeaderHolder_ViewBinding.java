/*
 * Looks up the header's TextView by id at construction and assigns it to the holder's tvData,
 * failing if the view is missing or of another type. unbind clears that field and may run only
 * once; a second call throws IllegalStateException.
 */
package com.bravano.vvportal.promo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class PromoStickyHeaderHolder_ViewBinding implements Unbinder {
    private PromoStickyHeaderHolder target;

    public PromoStickyHeaderHolder_ViewBinding(PromoStickyHeaderHolder target, View source) {
        this.target = target;

        target.tvData = Utils.findRequiredViewAsType(source, R.id.tv_promo_sticky_header_data, "field 'tvData'", TextView.class);
    }

    @Override
    public void unbind() {
        PromoStickyHeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvData = null;
    }
}
