/*
 * A single selectable goods row that inflates its own row layout, binds its child views and colors
 * with ButterKnife, and restyles itself from its selected flag. VIPGoodsFragment inflates it from
 * a template, fills it through bindGoodsInfo and calls updateSelectedState after each setSelected
 * change.
 */
package com.bravano.vvportal.vip;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;

public class VIPGoodsItem extends ConstraintLayout {

    @BindColor(R.color.vip_goods_item_price)
    int color;

    @BindColor(R.color.vip_goods_item_price_def)
    int colorDef;

    @BindView(R.id.tv_vip_goods_item_name) TextView tvName;
    @BindView(R.id.tv_vip_goods_item_desc) TextView tvDesc;
    @BindView(R.id.tv_vip_goods_item_price) TextView tvPrice;
    @BindView(R.id.tv_vip_goods_item_price_label) TextView tvPriceLabel;
    @BindView(R.id.tv_vip_goods_item_price_fake) TextView tvPriceFake;

    /**
     * Rows built in code get no inflation callback, so onFinishInflate is called here to bind the
     * views and apply the styles.
     */
    public VIPGoodsItem(Context context) {
        super(context);
        initView(context);
        onFinishInflate();
    }

    /**
     * Used when the row is inflated from XML; the framework calls onFinishInflate afterwards.
     */
    public VIPGoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.layout_vip_goods_item, this);
    }

    /**
     * Reads the current selected flag, so call it after setSelected; selected rows get the
     * highlighted background and name color.
     */
    public void updateSelectedState() {
        boolean selected = isSelected();
        if (selected) {
            setBackground(getResources().getDrawable(R.drawable.bg_corner_vip_goods_item));
            tvName.setTextColor(color);
        } else {
            setBackground(getResources().getDrawable(R.drawable.bg_corner_vip_goods_item_def));
            tvName.setTextColor(colorDef);
        }
    }

    /**
     * A single price is shown unless both strings are present and differ. Example: "30.0" and
     * "25.0" put 25.0 in tvPrice and a struck-through 30.0 in tvPriceFake; equal strings, or one
     * missing, show one price and clear tvPriceFake. Strings are compared as exact text.
     */
    public void bindGoodsInfo(String originalPrice, String realPrice, String name, String desc) {
        boolean hasOriginalPrice = !TextUtils.isEmpty(originalPrice);
        boolean hasRealPrice = !TextUtils.isEmpty(realPrice);
        if (!hasOriginalPrice || !hasRealPrice) {
            if (hasRealPrice) {
                tvPrice.setText(realPrice);
            } else {
                tvPrice.setText(originalPrice);
            }
            tvPriceFake.setText("");
        } else {
            if (!realPrice.equals(originalPrice)) {
                tvPrice.setText(realPrice);
                tvPriceFake.setText(originalPrice);
            } else {
                tvPrice.setText(originalPrice);
                tvPriceFake.setText("");
            }
        }

        // An empty name or description keeps whatever text the view already holds.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }

        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must come after initView's inflation so the child views exist to bind; the selected
        // style needs the bound colors.
        ButterKnife.bind(this);
        updateSelectedState();

        tvPriceFake.setPaintFlags(tvPriceFake.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
