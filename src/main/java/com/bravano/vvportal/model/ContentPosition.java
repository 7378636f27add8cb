/*
 * Serializable reading position made of a chapter location, a page index and a label, with a sort
 * order.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class ContentPosition implements Serializable {
    public int sortOrder;
    public ChapterInfo location;
    public int pageIndex;
    public String label;

    public ContentPosition(ChapterInfo location, int pageIndex, String label, int sortOrder) {
        this.sortOrder = sortOrder;
        this.location = location;
        this.pageIndex = pageIndex;
        this.label = label;
    }

    /**
     * sortOrder takes no part in equality, so positions that differ only in order are equal and
     * hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentPosition that = (ContentPosition) o;

        if (pageIndex != that.pageIndex) return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        return label != null ? label.equals(that.label) : that.label == null;
    }

    /**
     * A null location or label adds 0 to the hash, matching equals, which treats two nulls as
     * equal.
     */
    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + pageIndex;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
