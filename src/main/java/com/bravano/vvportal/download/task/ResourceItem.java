/*
 * Describes one item of a Book. Its type, owner, source media item, name and size are final, while
 * offset and length stay mutable. The constructor takes offset, length, source, owner, type, name
 * and size in that order, which differs from the field order.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

public class ResourceItem {

    public final int type;
    public final Book owner;
    public final MediaItem2 itemSource;
    public int offset;
    public int length;
    public final String itemName;
    public final int itemSize;


    public ResourceItem(int offset, int length, MediaItem2 itemSource, Book owner, int type, String itemName, int itemSize) {
        this.type = type;
        this.offset = offset;
        this.length = length;
        this.owner = owner;
        this.itemSource = itemSource;
        this.itemName = itemName;
        this.itemSize = itemSize;
    }

}
