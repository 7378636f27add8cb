/*
 * Displays a flat list of SpecialFilter nodes in which year headers and month chips are
 * interleaved in the order given. Each node's filterType picks its view type, which picks the
 * layout in onCreateViewHolder; onBindViewHolder then hands the node to whichever holder class it
 * got.
 */
package com.bravano.vvportal.adapter.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.SpecialFilter;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterMonthHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterYearHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The year/month filter grid of a special column page: a year header row (view type 1, which the fragment's
 * grid spans over the whole width) and month chips under it (view type 2), plus the "all" chip.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types; the fragment's span lookup tests for TYPE_YEAR by its value 1. */
    private static final int TYPE_YEAR = 1;
    private static final int TYPE_MONTH = 2;
    /** SpecialFilter.filterType of a year header node. */
    private static final int FILTER_YEAR = 1;

    private final LayoutInflater inflater;
    private final List<SpecialFilter> data = new ArrayList<>();

    public FilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SpecialFilter> filters) {
        data.clear();
        // A null list empties the grid.
        if (filters != null) {
            data.addAll(filters);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only filterType 1 makes a year header; any other value is drawn as a month chip.
        return data.get(position).filterType == FILTER_YEAR ? TYPE_YEAR : TYPE_MONTH;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_YEAR) {
            return new SpecialFilterYearHolder(inflater.inflate(R.layout.holder_special_detail_filter_year, parent, false));
        }
        return new SpecialFilterMonthHolder(inflater.inflate(R.layout.holder_special_detail_filter_month, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialFilter filter = data.get(position);
        // Tests the holder's class instead of the view type; both follow from filterType, so a
        // year node always meets a year holder.
        if (holder instanceof SpecialFilterYearHolder) {
            ((SpecialFilterYearHolder) holder).bind(filter);
        } else {
            ((SpecialFilterMonthHolder) holder).bind(filter);
        }
    }

    @Override
    public int getItemCount() {
        // Every node is one cell; the year header's full width comes from the grid's span lookup,
        // not from the count here.
        return data.size();
    }
}
