/*
 * Pairs a CatalogItem with an int index in final fields, so the pairing cannot change after
 * construction.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.coursecard.data.entity.CatalogItem;

public class IndexedItemHolder {
    public final int index;
    public final CatalogItem item;

    public IndexedItemHolder(int index, CatalogItem item) {
        this.index = index;
        this.item = item;
    }
}
