/*
 * Looks up the fragment's point TextView by id in the source view. Unbind sets it to null and may
 * run only once.
 */
package com.bravano.vvportal.point;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class PointIncreaseFragment_ViewBinding implements Unbinder {

    private PointIncreaseFragment target;

    public PointIncreaseFragment_ViewBinding(PointIncreaseFragment target, View source) {
        this.target = target;
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tv'", TextView.class);
    }

    @Override
    public void unbind() {
        PointIncreaseFragment target = this.target;
        // A second unbind throws, because the target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tv = null;
    }
}
