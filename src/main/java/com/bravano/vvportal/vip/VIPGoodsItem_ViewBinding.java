/*
 * Looks up VIPGoodsItem's five text views and resolves its two colors from the source view's
 * context at bind time. VIPGoodsItem.onFinishInflate creates it through ButterKnife.bind and keeps
 * no Unbinder.
 */
package com.bravano.vvportal.vip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class VIPGoodsItem_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second call throws.
     */
    private VIPGoodsItem target;

    public VIPGoodsItem_ViewBinding(VIPGoodsItem target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_vip_goods_item_name, "field 'tvName'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_vip_goods_item_desc, "field 'tvDesc'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_vip_goods_item_price, "field 'tvPrice'", TextView.class);
        target.tvPriceLabel = Utils.findRequiredViewAsType(source, R.id.tv_vip_goods_item_price_label, "field 'tvPriceLabel'", TextView.class);
        target.tvPriceFake = Utils.findRequiredViewAsType(source, R.id.tv_vip_goods_item_price_fake, "field 'tvPriceFake'", TextView.class);
        // Colors are resolved once, through the context of the view being bound.
        Context context = source.getContext();
        target.colorDef = ContextCompat.getColor(context, R.color.vip_goods_item_price_def);
        target.color = ContextCompat.getColor(context, R.color.vip_goods_item_price);
    }

    @Override
    public void unbind() {
        VIPGoodsItem target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only view fields are cleared; the two color ints keep their values.
        target.tvName = null;
        target.tvDesc = null;
        target.tvPrice = null;
        target.tvPriceLabel = null;
        target.tvPriceFake = null;
    }
}
