// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not the real library:
// only the members that the app's code uses.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: it inflates one row layout, binds each row through
 * {@link #convert}, reports row and child clicks, and inserts or removes the sub-items of
 * {@link IExpandable} items on expand and collapse.
 *
 * @param <T> the item type
 * @param <K> the holder type; rows are created as {@link BaseViewHolder}
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** A click on a whole row. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** A click on a child view registered with {@link BaseViewHolder#addOnClickListener}. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    /** A null list starts the adapter empty. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** For adapters that pick the row layout per view type (see BaseMultiItemQuickAdapter). */
    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds one item to its row. */
    protected abstract void convert(K helper, T item);

    /** The row layout for a view type; this adapter has one layout for all rows. */
    int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // Every caller declares K as BaseViewHolder itself, so the plain holder is the right type.
        K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        // The listener is attached to every row and checked at click time, so a listener set after
        // rows exist still gets their clicks; the library attaches it only when an item click
        // listener is already set as the holder is made, and it subtracts its header count from
        // the position.
        view.setOnClickListener(v -> {
            int position = holder.getLayoutPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Positions map straight onto the list here; the library also has header, footer,
        // empty-view and load-more rows, and binds an item at the position less the header count.
        convert(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        // Only the items are counted here; the library's count also includes its header, footer,
        // empty-view and load-more rows.
        return data.size();
    }

    /** The item at this position, or null when the position is outside the list. */
    public T getItem(int position) {
        if (position >= 0 && position < data.size()) return data.get(position);
        return null;
    }

    /** The adapter's own list; changes to it show after a notify call. */
    public List<T> getData() {
        return data;
    }

    /** Uses this list as the adapter's data (a null list empties it) and redraws all rows. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /** Replaces the items with a copy of these and redraws all rows. */
    public void replaceData(Collection<? extends T> newData) {
        if (newData != data) {
            data.clear();
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /** Appends these items after the present ones. */
    public void addData(Collection<? extends T> newData) {
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    void dispatchItemChildClick(View view, int position) {
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    /**
     * Shows the sub-items of the expandable item at this position right after it, together with
     * the sub-items of those that are themselves expanded. Returns how many rows were inserted.
     */
    public int expand(int position) {
        int count = expandSilently(position);
        // This stub redraws the row even when it holds no expandable item; the library returns 0
        // at once for such a position and sends no notify.
        notifyItemChanged(position);
        if (count > 0) notifyItemRangeInserted(position + 1, count);
        return count;
    }

    /** Removes the shown sub-items of the item at this position. Returns how many rows went. */
    public int collapse(int position) {
        IExpandable<T> expandable = expandableAt(position);
        if (expandable == null) return 0;
        int count = collapseRows(position);
        expandable.setExpanded(false);
        notifyItemChanged(position);
        if (count > 0) notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    /** Expands every expandable item, at every level, and redraws the list. */
    public void expandAll() {
        // Going forward, the sub-items inserted for one item are visited and expanded next.
        for (int i = 0; i < data.size(); i++) {
            expandSilently(i);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private IExpandable<T> expandableAt(int position) {
        T item = getItem(position);
        return item instanceof IExpandable ? (IExpandable<T>) item : null;
    }

    /** Expands without notifying; returns the number of rows inserted. */
    private int expandSilently(int position) {
        IExpandable<T> expandable = expandableAt(position);
        if (expandable == null || expandable.isExpanded()) return 0;
        expandable.setExpanded(true);
        List<T> subItems = expandable.getSubItems();
        if (subItems == null || subItems.isEmpty()) return 0;
        data.addAll(position + 1, subItems);
        return subItems.size() + insertExpandedChildren(position + 1, subItems);
    }

    /** Inserts the sub-items of the already expanded items in this run of rows. */
    private int insertExpandedChildren(int start, List<T> items) {
        int count = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            T item = items.get(i);
            if (!(item instanceof IExpandable)) continue;
            @SuppressWarnings("unchecked")
            IExpandable<T> expandable = (IExpandable<T>) item;
            List<T> subItems = expandable.getSubItems();
            if (expandable.isExpanded() && subItems != null && !subItems.isEmpty()) {
                data.addAll(start + i + 1, subItems);
                count += subItems.size() + insertExpandedChildren(start + i + 1, subItems);
            }
        }
        return count;
    }

    /** Removes the shown sub-items (at every level) of the item at this position. */
    private int collapseRows(int position) {
        IExpandable<T> expandable = expandableAt(position);
        if (expandable == null || !expandable.isExpanded() || expandable.getSubItems() == null) return 0;
        int count = 0;
        List<T> subItems = expandable.getSubItems();
        for (int i = subItems.size() - 1; i >= 0; i--) {
            int subPosition = data.indexOf(subItems.get(i));
            if (subPosition < 0) continue;
            count += collapseRows(subPosition);
            data.remove(subPosition);
            count++;
        }
        return count;
    }
}
