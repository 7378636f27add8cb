/*
 * Backs the search result list with three display states. It is blank before any search or after
 * clear, shows one no-results row when a search found nothing, and otherwise shows one row per
 * hit. setResults replaces the list for a new search and addResults adds a page at the front or
 * back. The chapter numbers of the first and last items give the fragment its window.
 */
package com.bravano.vvportal.epubx.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.search.model.SearchResult;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SearchResult> mItems = null;
    /**
     * True means blank: no rows at all, not even the no-results row.
     */
    private boolean mShowEmpty = true;

    private final LayoutInflater mInflater;

    private String mKeyword = "";

    public SearchResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
    }

    public void setResults(ArrayList<SearchResult> results, String keyword) {
        mShowEmpty = false;
        mItems.clear();
        if (results != null && !results.isEmpty()) {
            mItems.addAll(results);
        }
        mKeyword = keyword;
        notifyDataSetChanged();
    }

    public void addResults(boolean before, ArrayList<SearchResult> results) {
        if (results != null && !results.isEmpty()) {
            // The no-results row is on screen only after a search found nothing. Replacing that
            // single row with hits is not a plain insertion, so the whole set is refreshed.
            boolean emptyRowShown = !mShowEmpty && mItems.isEmpty();
            mShowEmpty = false;
            if (emptyRowShown) {
                mItems.addAll(results);
                notifyDataSetChanged();
            } else if (before) {
                mItems.addAll(0, results);
                notifyItemRangeInserted(0, results.size());
            } else {
                int size = mItems.size();
                mItems.addAll(results);
                notifyItemRangeInserted(size, results.size());
            }
        }
    }

    /**
     * Returns the backing list itself, so changes by the caller reach the adapter.
     */
    public ArrayList<SearchResult> getResults() {
        return mItems;
    }

    public void clear() {
        mItems.clear();
        mShowEmpty = true;
        notifyDataSetChanged();
    }

    /**
     * This and getLastChapterNum read the first and last items, so items must stay in chapter
     * order to be the window's ends. Both return 0 for an empty list.
     */
    public int getFirstChapterNum() {
        if (mItems != null && !mItems.isEmpty()) {
            return mItems.get(0).getChapterNum();
        }
        return 0;
    }

    public int getLastChapterNum() {
        if (mItems != null && !mItems.isEmpty()) {
            return mItems.get(mItems.size() - 1).getChapterNum();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // E.g. blank gives 0, a search with no hits 1, and 7 hits 7.
        if (mShowEmpty) {
            return 0;
        } else {
            int size = mItems.size();
            return size == 0 ? 1 : size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the no-results row and type 2 a hit, since an empty list appears only as that
        // single row.
        if (mItems.size() == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        switch (viewType) {
            case 1: // empty
                itemView = mInflater.inflate(R.layout.viewer_layout_search_epubx_empty_result, parent, false);
                viewHolder = new XSearchEmptyHolder(itemView);
                break;
            case 2: // result
                itemView = mInflater.inflate(R.layout.viewer_layout_search_epubx_result, parent, false);
                viewHolder = new XSearchHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An exact class match picks the hit holder; anything else falls through to the instanceof
        // check.
        if (holder.getClass().equals(XSearchHolder.class)) {
            SearchResult result = mItems.get(position);
            ((XSearchHolder) holder).bind(result);
        } else if (holder instanceof XSearchEmptyHolder) {
            ((XSearchEmptyHolder) holder).showMessage(mKeyword);
        }
    }
}
