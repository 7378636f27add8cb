/*
 * Feeds a RecyclerView with search results as three row kinds: an empty-result row that shows the
 * keyword, one row per result item, and an optional trailing footer. Callers fill it with setItems
 * or appendItems when a search finishes and clear it with reset before a new one. The loading flag
 * keeps the list blank until the first delivery, after which an empty result shows the empty row.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model2.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;

    /**
     * True until results are delivered; while true and the list is empty, no rows are shown.
     */
    private boolean loading;
    private String keyword;
    private boolean hasFooter;

    private List<SearchResultItem> items;

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        loading = true;
        hasFooter = false;
        items = new ArrayList<>();
    }

    private int getFooterCount() {
        return 1;
    }

    /**
     * Adds to the current items instead of replacing them and returns the new total; the adapter
     * is notified only for non-empty input, so an empty page changes keyword, footer flag and
     * loading without a redraw.
     */
    public int appendItems(List<SearchResultItem> items, String keyword, boolean hasFooter) {
        loading = false;
        this.keyword = keyword;
        this.hasFooter = hasFooter;
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        return this.items.size();
    }

    public void setItems(List<SearchResultItem> items, String keyword, boolean hasFooter) {
        loading = false;
        this.keyword = keyword;
        this.hasFooter = hasFooter;
        // Cleared first so the list always equals the given items; notification happens even for
        // empty input so the empty row appears.
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void reset() {
        items.clear();
        keyword = null;
        // Back to loading, so getItemCount returns 0 until results are set or appended again.
        loading = true;
        hasFooter = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with hasFooter gives 6 rows, position 5 being the footer; 0 items gives
        // 0 rows while loading and 1 empty row otherwise.
        int count = items.size();
        if (count == 0) {
            return loading ? 0 : 1;
        } else {
            if (hasFooter) {
                count += getFooterCount();
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int size = items.size();
        // With no items every position is the empty row (type 1); positions past the items are the
        // footer (type 3); the rest are result rows (type 2).
        if (size == 0) {
            return 1;
        } else if (position >= size) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Binding is chosen by exact class; footer holders match neither branch and get no data.
        Class<?> cls = holder.getClass();
        if (cls == ViewerSearchHolder.class) {
            SearchResultItem item = items.get(i);
            ((ViewerSearchHolder) holder).bindResult(item);
        } else if (cls == ViewerSearchHolderEmpty.class) {
            ((ViewerSearchHolderEmpty) holder).bindKeyword(keyword);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final RecyclerView.ViewHolder holder;

        switch (viewType) {
            default:
                View layoutEmpty = inflater.inflate(R.layout.viewer_layout_search_result_empty, viewGroup, false);
                holder = new ViewerSearchHolderEmpty(layoutEmpty);
                break;
            case 2:
                View layout = inflater.inflate(R.layout.viewer_layout_search_result, viewGroup, false);
                holder = new ViewerSearchHolder(layout);
                break;
            case 3:
                View footer = inflater.inflate(R.layout.viewer_layout_search_result_footer, viewGroup, false);
                holder = new ViewerSearchHolderFooter(footer, false, null);
                break;
        }

        return holder;
    }
}
