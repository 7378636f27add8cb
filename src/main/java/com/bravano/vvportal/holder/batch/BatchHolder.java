/*
 * Holds a list of ItemRecord values and a list of Book values in final fields, keeping both lists
 * by reference rather than copying them.
 */
package com.bravano.vvportal.holder.batch;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ItemRecord;

import java.util.ArrayList;

public class BatchHolder {
    public final ArrayList<ItemRecord> pairs;
    public final ArrayList<Book> items;

    public BatchHolder(boolean enabled, ArrayList<ItemRecord> pairs, ArrayList<Book> items) {
        this.pairs = pairs;
        this.items = items;
    }
}
