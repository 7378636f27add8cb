/*
 * Binds RechargePriceButton's fields: the constructor looks up the two price TextViews by id and
 * resolves the highlight colour from the source view's context, and unbind clears the view
 * references. findRequiredViewAsType throws if a view is missing or of the wrong type.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class RechargePriceButton_ViewBinding implements Unbinder {
    private RechargePriceButton target;

    public RechargePriceButton_ViewBinding(RechargePriceButton target, View source) {
        this.target = target;

        target.tvReal = Utils.findRequiredViewAsType(source, R.id.tv_recharge_price_real, "field 'tvReal'", TextView.class);
        target.tvVir = Utils.findRequiredViewAsType(source, R.id.tv_recharge_price_virtual, "field 'tvVir'", TextView.class);

        Context context = source.getContext();
        target.priceColor = ContextCompat.getColor(context, R.color.c_ff9631);
    }

    @Override
    public void unbind() {
        RechargePriceButton target = this.target;
        // target is cleared on the first unbind, so a second call throws; priceColor is a
        // primitive and is left as is.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvReal = null;
        target.tvVir = null;
    }
}
