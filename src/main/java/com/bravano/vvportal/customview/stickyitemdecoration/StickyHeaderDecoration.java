/*
 * Gives group header rows the full width of grid lists, in one form per grid manager. A
 * GridLayoutManager list gets a span-size lookup installed once. StaggeredGridLayoutManager rows
 * instead get a full-span flag, applied to each holder as it is attached.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Makes the header rows of a list span the whole width when the list is laid out in a grid, so that a group
 * header is never squeezed into one cell.
 */
public class StickyHeaderDecoration {

    /** For a GridLayoutManager list: header rows take all spans, other rows keep the lookup they had. */
    public static void attach(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, int headerType) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) lm;
        // The earlier lookup is kept and wrapped, so spans it gave to non-header rows still hold.
        GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == headerType) {
                    // With 3 columns a header takes all 3 spans and so fills a row of its own.
                    return grid.getSpanCount();
                }
                return previous != null ? previous.getSpanSize(position) : 1;
            }
        });
    }

    /** For a StaggeredGridLayoutManager list: a header row attached to the window is made full span. */
    public static void attach(RecyclerView.ViewHolder holder, RecyclerView.Adapter<?> adapter, int headerType) {
        int position = holder.getLayoutPosition();
        // An unbound holder has position -1, and a stale one may point past the end; both are left
        // alone, as are rows of other types.
        if (position < 0 || position >= adapter.getItemCount() || adapter.getItemViewType(position) != headerType) {
            return;
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
