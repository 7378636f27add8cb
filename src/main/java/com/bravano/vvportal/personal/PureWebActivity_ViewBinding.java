/*
 * Looks up the activity's WebView container and progress bar by id in the source view. Unbind sets
 * both fields to null and may run only once.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class PureWebActivity_ViewBinding implements Unbinder {

    private PureWebActivity target;

    public PureWebActivity_ViewBinding(PureWebActivity target, View source) {
        this.target = target;
        target.container = Utils.findRequiredViewAsType(source, R.id.container_webview_pure, "field 'container'", ViewGroup.class);
        target.rrpb = Utils.findRequiredViewAsType(source, R.id.rrpb_pure_web, "field 'rrpb'", RoundRectProgressBar.class);
    }

    @Override
    public void unbind() {
        PureWebActivity target = this.target;
        // Guards against a second unbind, because the target reference is already null after the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.container = null;
        target.rrpb = null;
    }
}
