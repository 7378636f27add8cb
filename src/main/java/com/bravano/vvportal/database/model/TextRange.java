/*
 * Mutable holder for a start and an end position, both set by the constructor.
 */
package com.bravano.vvportal.database.model;

public class TextRange {
    public int start, end;

    public TextRange(int superscript, int colorId, int start, int end) {
        this.start = start;
        this.end = end;
    }
}
