// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not the real library:
// only the members that the app's code uses.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * An item whose sub-items a {@link com.chad.library.adapter.base.BaseQuickAdapter} inserts after it
 * on {@code expand} and removes on {@code collapse}.
 *
 * @param <T> the type of the sub-items
 */
public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /** The rows shown under this item while it is expanded; may be null or empty. */
    List<T> getSubItems();
}
