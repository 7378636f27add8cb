/*
 * A serializable store category holding its identity, company and app, item count, image host and
 * folder settings, and a list of child categories that starts empty rather than null.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of the store (with its sub-categories) as a category page or cell shows it.
 */
public class BookAttribute implements Serializable {
    public int id;
    public int type;
    public String name;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int appId;
    public int count;
    public String host;
    public String imageFolder;
    public int imageLevel;
    public List<CategoryChildItem> children = new ArrayList<>();
}
