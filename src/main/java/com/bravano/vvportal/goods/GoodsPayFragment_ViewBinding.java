/*
 * Binds GoodsPayFragment's views by id, routes pay button clicks to onBtnPayClick and loads the
 * fragment's orange colour. unbind reverses the view and listener parts.
 */
package com.bravano.vvportal.goods;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class GoodsPayFragment_ViewBinding implements Unbinder {
    private GoodsPayFragment target;
    private View payButton;

    public GoodsPayFragment_ViewBinding(GoodsPayFragment target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException naming the field when source has no
        // view with that id.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_goods_pay_title, "field 'tvTitle'", TextView.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_goods_pay, "field 'rv'", RecyclerView.class);
        target.containerGoodsPay = Utils.findRequiredView(source, R.id.container_goods_pay, "field 'containerGoodsPay'");
        payButton = Utils.findRequiredView(source, R.id.tv_goods_pay_btn, "method 'onBtnPayClick'");
        // The debouncing listener drops clicks that follow too quickly, so a fast double tap calls
        // onBtnPayClick once.
        payButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnPayClick();
            }
        });
        Context context = source.getContext();
        target.orangeColor = ContextCompat.getColor(context, R.color.orange);
    }

    @Override
    public void unbind() {
        GoodsPayFragment target = this.target;
        // A second unbind throws because target was cleared the first time. orangeColor is a plain
        // int and is left as it is.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
        target.rv = null;
        target.containerGoodsPay = null;
        payButton.setOnClickListener(null);
        payButton = null;
    }
}
