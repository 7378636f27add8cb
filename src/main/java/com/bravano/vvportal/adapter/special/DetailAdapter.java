/*
 * Holds a copy of a column's items in display order and rewrites each item's position field
 * whenever that order changes, through setData or a flip of setOrderDesc. Rows are bound together
 * with the column, and none are shown until a column is set.
 */
package com.bravano.vvportal.adapter.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.recyclerview.viewholder.SpecialDetailItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The item list of a special column (journal) page: the column's lessons and articles after the chosen filter, in
 * ascending or descending order. Each item's {@code position} field is kept equal to its row, which the
 * fragment reads to scroll to a lesson and to redraw one row.
 */
public class DetailAdapter extends RecyclerView.Adapter<SpecialDetailItemHolder> {
    private final LayoutInflater inflater;
    private final List<MediaItem2> data = new ArrayList<>();
    private Book column;
    private boolean orderDesc;

    public DetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** Shows these items of the column; the list comes in ascending order and is reversed for descending. */
    public void setData(List<MediaItem2> items, Book column, boolean orderDesc) {
        this.column = column;
        this.orderDesc = orderDesc;
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        if (orderDesc) {
            // Example: ascending [a, b, c] becomes [c, b, a], and updatePositions then gives c 0,
            // b 1, a 2.
            Collections.reverse(data);
        }
        updatePositions();
        notifyDataSetChanged();
    }

    public void setOrderDesc(boolean orderDesc) {
        // The list is always held in the current order, so reversing it again for an unchanged
        // flag would show it the wrong way round.
        if (this.orderDesc == orderDesc) {
            return;
        }
        this.orderDesc = orderDesc;
        Collections.reverse(data);
        updatePositions();
        notifyDataSetChanged();
    }

    public List<MediaItem2> getData() {
        // The live list, not a copy: edits made through it are not announced to the RecyclerView.
        return data;
    }

    private void updatePositions() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).position = i;
        }
    }

    @Override
    public SpecialDetailItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpecialDetailItemHolder(inflater.inflate(R.layout.holder_special_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SpecialDetailItemHolder holder, int position) {
        holder.bind(column, data.get(position));
    }

    @Override
    public int getItemCount() {
        // Items given with a null column show no rows, since each row is bound against the column.
        return column == null ? 0 : data.size();
    }
}
