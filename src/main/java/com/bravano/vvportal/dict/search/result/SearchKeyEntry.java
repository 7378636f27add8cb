/*
 * Immutable value type: all three fields are final and set once, and equals and hashCode both use
 * all three, so entries can serve as set elements or map keys.
 */
package com.bravano.vvportal.dict.search.result;

/**
 * A reference from a dictionary search to an entry: the entry row (xId), its kind and the row of
 * its content (offsetXId). Two references to the same row of the same kind are equal, which is
 * how repeated suggestions are dropped.
 */
public class SearchKeyEntry {
    private final int xId;
    private final int type;
    private final int offsetXId;

    public SearchKeyEntry(int xId, int type, int offsetXId) {
        this.xId = xId;
        this.type = type;
        this.offsetXId = offsetXId;
    }

    public int getXId() {
        return xId;
    }

    public int getType() {
        return type;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchKeyEntry)) return false;
        SearchKeyEntry other = (SearchKeyEntry) o;
        return xId == other.xId && type == other.type && offsetXId == other.offsetXId;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal entries hash alike: xId 2,
        // type 1 and offsetXId 3 give (62 + 1) * 31 + 3 = 1956.
        return (31 * xId + type) * 31 + offsetXId;
    }
}
