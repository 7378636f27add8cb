/*
 * Shows one recharge amount in the coin grid. bindItem copies the item's selected flag and price
 * onto the RechargePriceButton. A tap anywhere on the cell posts a RechargeCoinSelection on the
 * default EventBus, which RechargeFragment uses to move the selection.
 */
package com.bravano.vvportal.recharge;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.RechargePriceButton;

import org.greenrobot.eventbus.EventBus;

public class RechargeCoinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.rpb)
    RechargePriceButton rpb;

    private RechargeCoinItem item;

    public RechargeCoinHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
    }

    public void bindItem(RechargeCoinItem item) {
        this.item = item;
        rpb.setSele(item.selected);
        rpb.setPrice(item.price);
    }

    @Override
    public void onClick(View view) {
        // item is the one from the latest bindItem call, so a recycled holder reports the entry it
        // currently shows.
        EventBus.getDefault().post(new RechargeCoinSelection(item));
    }
}
