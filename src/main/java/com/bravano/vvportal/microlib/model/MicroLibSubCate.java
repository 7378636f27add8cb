/*
 * Holds one sub-category and, on the second level, its children.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A second- or third-level category of a micro library. A category may list the items of another
 * category (linkId); a third level holding only the default entry is shown as its parent.
 */
public class MicroLibSubCate implements Serializable {

    public int id;
    public String name;
    /** Category whose items this one shows; 0 when it shows its own. */
    public int linkId;
    /** 1 for the default entry of a level. */
    public int defaultFlag;
    /**
     * MicroLibDao fills this list for second-level categories only; for third-level ones it stays
     * empty.
     */
    public List<MicroLibSubCate> children = new ArrayList<>();

    /**
     * Any positive linkId counts; 0 and negative values both mean the category shows its own
     * items.
     */
    public boolean useLinkId() {
        return linkId > 0;
    }

    public boolean isDefault() {
        return defaultFlag == 1;
    }
}
