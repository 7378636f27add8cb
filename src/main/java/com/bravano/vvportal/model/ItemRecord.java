/*
 * Serializable record of one item belonging to a book: id, timestamp, private flags and the owning
 * BookInfo.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class ItemRecord implements Serializable {
    public int id;
    public long timestamp;
    private int flags;

    public ItemRecord(int id, long timestamp, int flags, BookInfo owner, boolean _deleted) {
        this.id = id;
        this.timestamp = timestamp;
        this.flags = flags;
        this.owner = owner;
        // enabled takes the last constructor argument exactly as passed.
        this.enabled = _deleted;
    }

    public BookInfo owner;
    public boolean enabled;

    /**
     * enabled takes no part in equality or hashing; owner is compared with BookInfo's own equals,
     * and two null owners count as equal.
     */
    @Override
    public boolean equals(Object o) {

        //自反性
        if (this == o) {
            return true;
        }

        if (o != null && ItemRecord.class == o.getClass()) {

            final ItemRecord other = (ItemRecord) o;

            if (this.id != other.id) {
                return false;
            }

            if (this.timestamp != other.timestamp) {
                return false;
            }

            if (this.flags != other.flags) {
                return false;
            }

            return this.owner != null ? this.owner.equals(other.owner) : other.owner == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = owner != null ? owner.hashCode() : 0;
        result = 31 * result + id;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + flags;
        return result;
    }
}
