/*
 * Fills PromoHolder's view fields and resolves its colour and dimension resources once per row
 * view. unbind clears only the view fields and throws if called twice.
 */
package com.bravano.vvportal.promo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;

public class PromoHolder_ViewBinding implements Unbinder {

    private PromoHolder holder;

    public PromoHolder_ViewBinding(PromoHolder holder, View view) {
        this.holder = holder;

        holder.iv = Utils.findRequiredViewAsType(view, R.id.iv_promo_holder, "field 'iv'", NetworkImageView.class);
        holder.tvPrice = Utils.findRequiredViewAsType(view, R.id.tv_promo_holder_p, "field 'tvPrice'", TextView.class);
        holder.tvName = Utils.findRequiredViewAsType(view, R.id.tv_promo_holder_n, "field 'tvName'", TextView.class);
        holder.tvCustomer = Utils.findRequiredViewAsType(view, R.id.tv_promo_holder_c, "field 'tvCustomer'", TextView.class);
        holder.date = Utils.findRequiredViewAsType(view, R.id.tv_promo_holder_d, "field 'date'", TextView.class);

        Context context = view.getContext();
        Resources res = context.getResources();
        // Colours and pixel sizes are resolved here once, so binding a row needs no resource
        // lookups; getDimensionPixelSize rounds each dimension to whole pixels.
        holder.cOrange = ContextCompat.getColor(context, R.color.orange);
        holder.cBlack = ContextCompat.getColor(context, com.luck.picture.lib.R.color.black);
        holder.height = res.getDimensionPixelSize(R.dimen.promo_data_img);
        holder.cubeSize = res.getDimensionPixelSize(R.dimen.promo_data_img_cube);
    }

    @Override
    public void unbind() {
        PromoHolder target = holder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        holder = null;

        target.iv = null;
        target.tvPrice = null;
        target.tvName = null;
        target.tvCustomer = null;
        target.date = null;
    }

}
