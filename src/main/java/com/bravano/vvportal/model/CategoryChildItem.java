/*
 * Plain data for one sub-category entry. It is filled either field by field after the empty
 * constructor or all at once through the full one.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A sub-category of a category page; the entry with categoryId -1 stands for "all".
 */
public class CategoryChildItem implements Serializable {

    public int id;
    public int categoryId;
    public String companyIdentifier;
    public int companyId;
    public String identifier;
    public int appId;
    public String name;
    public int count;
    public int level;
    public int sortOrder;
    public int type;
    /**
     * Set by callers only; the full constructor leaves it false.
     */
    public boolean selected;

    public CategoryChildItem() {
    }

    /**
     * Takes every field except selected, so an entry built here never starts out selected.
     */
    public CategoryChildItem(int id, int categoryId, String companyIdentifier, int companyId, String identifier,
                             int appId, String name, int count, int level, int sortOrder, int type) {
        this.id = id;
        this.categoryId = categoryId;
        this.companyIdentifier = companyIdentifier;
        this.companyId = companyId;
        this.identifier = identifier;
        this.appId = appId;
        this.name = name;
        this.count = count;
        this.level = level;
        this.sortOrder = sortOrder;
        this.type = type;
    }
}
