/*
 * Binds GroupDetailMenuFragment.rv to the RecyclerView in the inflated layout, failing if that
 * view is missing, and nulls the field again on unbind.
 */
package com.bravano.vvportal.microlib.detail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class GroupDetailMenuFragment_ViewBinding implements Unbinder {

    private GroupDetailMenuFragment target;

    public GroupDetailMenuFragment_ViewBinding(GroupDetailMenuFragment target, View source) {
        this.target = target;

        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_group_detail_menu, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GroupDetailMenuFragment target = this.target;
        // Bindings can be cleared only once; a repeated unbind throws because target was already
        // set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.rv = null;
        }
    }
}
