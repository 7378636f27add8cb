/*
 * Feeds a RecyclerView with history categories. Each row is inflated from a fixed layout and
 * filled through the holder's bind method. The adapter keeps its own ArrayList: setItems replaces
 * its contents and clear empties it, and both refresh every row.
 */
package com.bravano.vvportal.microlib.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<MicroLibItemHistoryHolder> {
    private List<MicroLibCategory> items;

    private final LayoutInflater inflater;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public MicroLibItemHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.holder_micro_lib_item_history, parent, false);
        return new MicroLibItemHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(MicroLibItemHistoryHolder holder, int position) {
        MicroLibCategory history = items.get(position);
        holder.bind(history);
    }

    public void setItems(List<MicroLibCategory> histories) {
        // Null or empty input leaves the list empty but still notifies, so stale rows vanish.
        // Otherwise the entries are copied in order into the adapter's own list.
        items.clear();

        if (histories == null || histories.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        items.addAll(histories);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
