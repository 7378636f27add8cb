/*
 * Names the changed item by category and group id. FavoriteManager posts sortOrder 1 with
 * isFavorite true, and 0 with false.
 */
package com.bravano.vvportal.microlib.event;

/**
 * Posted when the favorite state of a micro library item changed.
 */
public class MicroLibFavEvent {
    public int categoryId;
    public int groupId;
    public int sortOrder;
    public boolean isFavorite;

    public MicroLibFavEvent(int categoryId, int groupId, int sortOrder, boolean isFavorite) {
        this.categoryId = categoryId;
        this.groupId = groupId;
        this.sortOrder = sortOrder;
        this.isFavorite = isFavorite;
    }
}
