/*
 * Feeds a list of RechargeCoinItem values to a RecyclerView. Each row inflates one layout, and its
 * RechargeCoinHolder is bound to the item at that row's position.
 */
package com.bravano.vvportal.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;

import java.util.List;

public class RechargeCoinAdapter extends RecyclerView.Adapter<RechargeCoinHolder> {
    private final List<RechargeCoinItem> coins;
    private final LayoutInflater inflater;

    public RechargeCoinAdapter(Context context, List<RechargeCoinItem> list) {
        // Holds the caller's list rather than a copy, so later changes to it show up only after
        // the adapter is notified.
        coins = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RechargeCoinHolder holder, int position) {
        holder.bindItem(coins.get(position));
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    @Override
    public RechargeCoinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params and RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.holder_recharge_coin, parent, false);
        return new RechargeCoinHolder(view);
    }
}
