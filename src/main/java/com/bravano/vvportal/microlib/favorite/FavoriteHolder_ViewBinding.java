/*
 * Assigns FavoriteHolder's description, title and action-button fields from the row view, and
 * throws if any id is missing or not a TextView. unbind sets the fields back to null and may run
 * only once: target is nulled before the fields, so a second call throws IllegalStateException.
 */
package com.bravano.vvportal.microlib.favorite;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class FavoriteHolder_ViewBinding implements Unbinder {
    private FavoriteHolder target;

    public FavoriteHolder_ViewBinding(FavoriteHolder target, View source) {
        this.target = target;

        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_favorite_desc, "field 'tvDesc'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_favorite_title, "field 'tvTitle'", TextView.class);
        target.btnAction = Utils.findRequiredViewAsType(source, R.id.btn_favorite_action, "field 'btnAction'", TextView.class);
    }

    @Override
    public void unbind() {
        FavoriteHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDesc = null;
        target.tvTitle = null;
        target.btnAction = null;
    }
}
