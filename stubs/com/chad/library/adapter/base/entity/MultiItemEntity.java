// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not the real library:
// only the members that the app's code uses.
package com.chad.library.adapter.base.entity;

/**
 * An item that tells a {@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter} which of
 * its registered row layouts it is bound with.
 */
public interface MultiItemEntity {

    /** The view type registered with {@code addItemType} for this item. */
    int getItemType();
}
