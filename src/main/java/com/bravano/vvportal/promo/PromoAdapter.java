/*
 * Shows a flat list of sticky items in a RecyclerView, where rows of view type 2 become headers
 * that stick to the top and every other type becomes a plain promo row. setItems replaces the
 * backing list and redraws everything. getItemViewType reads each item's own type,
 * onCreateViewHolder uses it to pick the layout and holder, and onBindViewHolder then passes the
 * item to whichever holder class was created. StickyHeaderDecoration is hooked in with type 2 both
 * when the adapter joins a RecyclerView and each time a holder is attached to the window.
 */
package com.bravano.vvportal.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeaderDecoration;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyItem;
import com.bravano.vvportal.promo.model.PromoEntry;

import java.util.ArrayList;
import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    protected List<StickyItem<PromoEntry>> items;

    public PromoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list,
     * so later changes to the argument do not reach the adapter until setItems is called again.
     */
    public void setItems(List<StickyItem<PromoEntry>> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public StickyItem<PromoEntry> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    // View type 2 marks the sticky header rows
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        StickyHeaderDecoration.attach(recyclerView, this, 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickyItem<PromoEntry> colorItem = items.get(position);

        if (holder instanceof PromoHolder) {
            ((PromoHolder) holder).bind(colorItem);
        } else if (holder instanceof PromoStickyHeaderHolder) {
            ((PromoStickyHeaderHolder) holder).bind(colorItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder holder;
        View itemView;

        // This 2 must match the header type passed to StickyHeaderDecoration.attach; any other
        // type value falls through to the ordinary promo layout.
        if (type == 2) {
            itemView = inflater.inflate(R.layout.layout_promo_sticky_header, parent, false);
            holder = new PromoStickyHeaderHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.holder_promo, parent, false);
            holder = new PromoHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        StickyHeaderDecoration.attach(holder, this, 2);
    }
}
