/*
 * Supplies one page holder per list position and passes RecyclerView lifecycle callbacks on to the
 * holder and to BookActivity. Binding starts the page load and records the holder in a map keyed
 * by position. Attaching registers the holder for events and updates the activity's progress.
 * Detaching unregisters the holder and notifies the activity of the page turn, and recycling
 * resets the holder. releaseHolders runs the detach and recycle steps on every holder still in the
 * map, then empties it.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;

import java.util.HashMap;
import java.util.Set;

/**
 * Adapter for the page-turning list: one item per page, with list position p shown as page p + 1.
 * It forwards bind events to the holder, and attach, detach and recycle events to the holder
 * and the activity.
 */
public class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
    /**
     * Holders keyed by the position they were last bound to; a rebind replaces the entry, and only
     * releaseHolders removes entries.
     */
    private HashMap<Integer, PageViewHolder> holders = new HashMap<>();
    private BookActivity activity;
    private ViewerState bookInfo;
    private int itemCount;

    public PageAdapter(BookActivity activity, ViewerState bookState) {
        this.activity = activity;
        this.bookInfo = bookState;
        // Stable ids work together with getItemId returning the position, so position 4 always has
        // id 4.
        setHasStableIds(true);
    }

    /**
     * Only stores the count, which getItemCount returns unchanged.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // showPage turns the 0-based position into a 1-based page number, so position 0 shows page
        // 1.
        holder.showPage(position);
        holders.put(position, holder);
    }

    @Override
    public boolean onFailedToRecycleView(PageViewHolder holder) {
        // The activity's cursor update runs before the holder is reset, while pageIndex still
        // holds the page number.
        activity.updateUpDownCursor(holder.pageIndex);
        holder.recycle();
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(PageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.registerEventBus();
        activity.updateUpDownProgress(holder.pageIndex);
    }

    @Override
    public void onViewDetachedFromWindow(PageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.unregisterEventBus();
        activity.notifyTurningPage(holder);
    }

    public void releaseHolders() {
        Set<Integer> keys = holders.keySet();
        // Each holder gets the same steps as detach plus recycle: cursor update, page-turn notice,
        // event unregistration, reset.
        for (Integer key : keys) {
            PageViewHolder pageViewHolder = holders.get(key);
            if (pageViewHolder != null) {
                activity.updateUpDownCursor(pageViewHolder.pageIndex);
                activity.notifyTurningPage(pageViewHolder);
                pageViewHolder.unregisterEventBus();
                pageViewHolder.recycle();
            }
        }
        holders.clear();
    }

    @Override
    public void onViewRecycled(PageViewHolder holder) {
        activity.updateUpDownCursor(holder.pageIndex);
        holder.recycle();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.viewer_item_book_page, parent, false);
        return new PageViewHolder(itemView, bookInfo, activity);
    }
}
