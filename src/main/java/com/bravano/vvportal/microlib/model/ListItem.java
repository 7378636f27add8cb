/*
 * Holds one row of micro_lib_search_history, field for field, as ListDao reads it and
 * SearchHistoryDao writes it.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * A keyword of the micro library search history, with when and where it was searched.
 */
public class ListItem implements Serializable {
    public int id;
    public String keyword;
    public int count;
    public long time;
    public int libId;
    public int cateId;
    public int userId;
    public int type;

    /**
     * Lets a caller fill the fields one by one; every number starts at 0 and keyword starts at
     * null.
     */
    public ListItem() {
    }

    public ListItem(int id, String keyword, int count, long time, int libId, int cateId, int userId, int type) {
        this.id = id;
        this.keyword = keyword;
        this.count = count;
        this.time = time;
        this.libId = libId;
        this.cateId = cateId;
        this.userId = userId;
        this.type = type;
    }
}
