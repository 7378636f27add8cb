// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not the real library:
// only the members that the app's code uses.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A {@link BaseQuickAdapter} whose rows use the layout registered for each item's type.
 *
 * @param <T> the item type, which names its own view type
 * @param <K> the holder type
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    /** Registers the row layout for items of this type. */
    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    int getLayoutId(int viewType) {
        int layout = layouts.get(viewType, 0);
        // An unregistered type throws here in this stub; BaseRecyclerViewAdapterHelper instead
        // hands a not-found layout id to inflation, which fails there.
        if (layout == 0) throw new IllegalStateException("no layout registered for item type " + viewType);
        return layout;
    }
}
