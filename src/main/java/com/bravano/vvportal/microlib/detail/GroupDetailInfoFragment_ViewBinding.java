/*
 * Wires GroupDetailInfoFragment.containerWeb to the matching view in the inflated layout, failing
 * if that view is missing, and clears the field on unbind.
 */
package com.bravano.vvportal.microlib.detail;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class GroupDetailInfoFragment_ViewBinding implements Unbinder {

    private GroupDetailInfoFragment target;

    public GroupDetailInfoFragment_ViewBinding(GroupDetailInfoFragment target, View source) {
        this.target = target;

        target.containerWeb = Utils.findRequiredViewAsType(source, R.id.container_group_detail_webview, "field 'containerWeb'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        GroupDetailInfoFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.containerWeb = null;
        }
    }
}
