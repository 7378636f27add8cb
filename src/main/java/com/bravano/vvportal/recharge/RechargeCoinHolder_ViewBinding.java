/*
 * Holds the ButterKnife binding for RechargeCoinHolder. The constructor looks up R.id.rpb in the
 * item view and assigns it to the holder's rpb field, failing if the view is missing or of the
 * wrong type. unbind clears both references and throws if it is called a second time.
 */
package com.bravano.vvportal.recharge;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.RechargePriceButton;

public class RechargeCoinHolder_ViewBinding implements Unbinder {
    private RechargeCoinHolder target;

    public RechargeCoinHolder_ViewBinding(RechargeCoinHolder target, View source) {
        this.target = target;

        target.rpb = Utils.findRequiredViewAsType(source, R.id.rpb, "field 'rpb'", RechargePriceButton.class);
    }

    @Override
    public void unbind() {
        RechargeCoinHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rpb = null;
    }
}
