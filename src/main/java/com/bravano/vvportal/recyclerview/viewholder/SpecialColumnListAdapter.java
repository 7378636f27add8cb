/*
 * Adapts a Book and a list of MediaItem2 entries into rows inflated from
 * holder_banner_special_list_item, binding every row with the same Book and its own item.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnListAdapter extends RecyclerView.Adapter<SpecialColumnListItemHolder> {
    private final LayoutInflater inflater;
    private Book data;
    /**
     * The adapter owns this list and setItems refills it; a caller's list is copied in, not kept.
     */
    private List<MediaItem2> items;

    public SpecialColumnListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public void setItems(Book data, List<MediaItem2> items) {
        this.data = data;
        this.items.clear();
        // A null or empty argument leaves the list empty, and the full refresh below still runs.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public SpecialColumnListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_banner_special_list_item, parent, false);
        return new SpecialColumnListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(SpecialColumnListItemHolder itemHolder, int position) {
        // position must be below getItemCount, which is the size of the copied list.
        MediaItem2 item = items.get(position);
        itemHolder.bind(data, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
