/*
 * Holds a start and an end int in final fields, fixed at construction.
 */
package com.bravano.vvportal.holder;

public class RangeHolder {
    public final int start;
    public final int end;

    public RangeHolder(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
