/*
 * Keeps the caller's array as given, so later changes to that array show here.
 */
package com.bravano.vvportal.coursedata.card.model;

/**
 * The byte ranges of a course card page in its content file: ranges[0]/ranges[1] are the offset and
 * length of the first page, ranges[2]/ranges[3] those of the facing page in a spread.
 */
public class PageRange {
    public final int[] ranges;

    public PageRange(int[] ranges) {
        this.ranges = ranges;
    }

    public boolean hasFirstRange() {
        // Both checks look only at the length. A spread needs at least four entries; an array of
        // two or three entries holds only the first page.
        return ranges != null && ranges.length >= 2;
    }

    public boolean hasSecondRange() {
        return ranges != null && ranges.length >= 4;
    }
}
