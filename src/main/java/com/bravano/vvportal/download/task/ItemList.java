/*
 * Pairs a DownloadRecord list with a count. count is stored as given, not taken from items.size(),
 * so the two can differ.
 */
package com.bravano.vvportal.download.task;

import java.util.List;

import com.bravano.vvportal.download.data.model.DownloadRecord;

public class ItemList {
    public final List<DownloadRecord> items;
    public final int count;

    public ItemList(List<DownloadRecord> items, int count) {
        this.items = items;
        this.count = count;
    }
}
