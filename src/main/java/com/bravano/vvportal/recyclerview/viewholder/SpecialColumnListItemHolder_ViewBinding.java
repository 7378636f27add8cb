/*
 * Connects SpecialColumnListItemHolder to its layout. The constructor fills iv and tv and routes
 * clicks on the item button to onItemClick, and unbind clears those fields and detaches the
 * listener once, throwing if called again.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class SpecialColumnListItemHolder_ViewBinding implements Unbinder {

    private SpecialColumnListItemHolder target;
    /**
     * The button has no field in the holder, so its view is kept here only to remove the listener
     * in unbind.
     */
    private View itemButtonView;

    public SpecialColumnListItemHolder_ViewBinding(final SpecialColumnListItemHolder target, View source) {
        this.target = target;

        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_special_list_item, "field 'iv'", ImageView.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_special_list_item, "field 'tv'", TextView.class);

        // Only the method is named in the description because this id feeds no field.
        View itemButtonView = Utils.findRequiredView(source, R.id.btn_item_special_list_item, "method 'onItemClick'");
        this.itemButtonView = itemButtonView;
        itemButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick();
            }
        });
    }

    @Override
    public void unbind() {
        SpecialColumnListItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv = null;
        target.tv = null;
        itemButtonView.setOnClickListener(null);
        itemButtonView = null;
    }
}
