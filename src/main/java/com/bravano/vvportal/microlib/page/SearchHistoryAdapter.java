/*
 * Lists search history entries in a RecyclerView, inflating one history row per item and giving
 * each row its item and the current color settings. Items live in a private list that updateItems
 * replaces wholesale.
 */
package com.bravano.vvportal.microlib.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.microlib.model.ListItem;
import com.bravano.vvportal.model.PageExtend;

import java.util.ArrayList;
import java.util.List;

/**
 * 多书库搜索历史记录Adapter
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryViewHolder> {
    private final LayoutInflater inflater;
    private List<ListItem> items;
    /**
     * May be null, in which case rows keep their current text color.
     */
    private PageExtend colorConfig;

    public SearchHistoryAdapter(Context context, PageExtend colorConfig) {
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.colorConfig = colorConfig;
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_microlib_search_history,parent, false);
        return new SearchHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
        holder.bindItem(items.get(position), colorConfig);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show. A null or empty list leaves the adapter empty. The new colorConfig applies to every
     * row redrawn by notifyDataSetChanged.
     */
    public void updateItems(List<ListItem> list, PageExtend colorConfig) {
        this.colorConfig = colorConfig;
        items.clear();
        if (list != null && !list.isEmpty()) items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
