/*
 * Shows MicroLibCategory items in a RecyclerView, each in a FavoriteHolder, with an optional
 * footer row after them. The adapter keeps its own copy of the list. setItems, appendData and
 * resetData change that list and the hasFooter flag, then redraw. holderMap records which bound
 * holder shows which categoryId, so updateFavoriteState can rebind only that row when a
 * MicroLibFavEvent arrives. setSearchParams must run before holders are created, because
 * onCreateViewHolder passes its values into each new FavoriteHolder.
 */
package com.bravano.vvportal.microlib.search;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.favorite.FavoriteHolder;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.search.view.ViewerSearchHolderFooter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private List<MicroLibCategory> items;

    /**
     * Maps a categoryId to the holder currently bound to it; filled only in onBindViewHolder.
     */
    private SparseArray<FavoriteHolder> holderMap;

    private final boolean allowEdit;
    private final boolean allowDelete;

    private int searchType;
    private String keyword;

    private int rootId;

    private boolean hasFooter;
    private final String footerTag;

    public SearchResultAdapter(Context context, List<MicroLibCategory> items, boolean allowEdit, boolean allowDelete, boolean hasFooter, String footerTag) {
        this.hasFooter = hasFooter;
        this.footerTag = footerTag;
        this.holderMap = new SparseArray<>();
        this.inflater = LayoutInflater.from(context);
        // Copies the caller's list, so later changes to that list do not reach the adapter; a null
        // or empty list leaves it empty.
        this.items = new ArrayList<>();

        if (ListUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }

        this.allowEdit = allowEdit;
        this.allowDelete = allowDelete;
    }

    /**
     * Returns the first item whose categoryId and groupId both equal the event's, or null; an item
     * that matches only one of the two ids is skipped.
     */
    private MicroLibCategory findItem(MicroLibFavEvent event) {
        int size = items.size();
        MicroLibCategory item = null;

        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.categoryId == event.categoryId && item.groupId == event.groupId) {
                return item;
            }
        }

        return null;
    }

    /**
     * Holders that already exist keep the values they were built with; only holders created after
     * this call get the new type, keyword and rootId.
     */
    public void setSearchParams(int searchType, String keyword) {
        this.searchType = searchType;
        this.keyword = keyword;
        this.rootId = BaseApplication.instance.appInfo.rootId;
    }

    public void updateFavoriteState(MicroLibFavEvent event) {
        MicroLibCategory item = findItem(event);
        if (item != null) {
            // The holder is found by categoryId alone, while findItem matched on groupId too.
            FavoriteHolder holder = holderMap.get(item.categoryId);
            // Records the favorite state in sortOrder: 1 when favorite, 0 when not; the holder is
            // rebound only if one is currently mapped.
            item.sortOrder = event.isFavorite ? 1 : 0;
            if (holder != null) {
                holder.bind(item);
            }
        }
    }

    /**
     * An empty or null list changes hasFooter but triggers no redraw, so a new footer state shows
     * only at the next notify.
     */
    public void appendData(List<MicroLibCategory> items, boolean hasFooter) {
        this.hasFooter = hasFooter;
        if (ListUtils.isNotEmpty(items)) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void resetData(boolean hasFooter) {
        this.hasFooter = hasFooter;
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<MicroLibCategory> items, boolean hasFooter) {
        this.hasFooter = hasFooter;
        this.items.clear();
        if (ListUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changes made through it bypass notifyDataSetChanged.
     */
    public List<MicroLibCategory> getItems(){
        return items;
    }

    @Override
    public int getItemCount() {
        // With no items the footer is hidden too, even when hasFooter is true.
        if (items.size() == 0) {
            return 0;
        }

        if (hasFooter) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    // 1: footer, 2: favorite item
    @Override
    public int getItemViewType(int position) {
        // Any position past the last item is the footer: with 3 items and a footer the count is 4,
        // and position 3 gives type 1.
        if (position >= items.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FavoriteHolder) {
            FavoriteHolder fHolder = (FavoriteHolder) holder;
            MicroLibCategory item = items.get(position);
            // A recycled holder is dropped from the key it was stored under before, so one holder
            // is reached through a single key.
            int oldIndex;
            while ((oldIndex = holderMap.indexOfValue(fHolder)) >= 0) {
                holderMap.removeAt(oldIndex);
            }
            holderMap.put(item.categoryId, fHolder);
            fHolder.bind(item);
        } else if (holder instanceof ViewerSearchHolderFooter) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Type 1 builds the footer; any other type builds a FavoriteHolder.
        if (viewType != 1) {
            View view = inflater.inflate(R.layout.holder_favorite, parent, false);
            holder = new FavoriteHolder(view, allowEdit, allowDelete, searchType, keyword, rootId);
        } else {
            View viewFooter = inflater.inflate(R.layout.viewer_layout_search_result_footer, parent, false);
            holder = new ViewerSearchHolderFooter(viewFooter, true, footerTag);
        }

        return holder;
    }
}
