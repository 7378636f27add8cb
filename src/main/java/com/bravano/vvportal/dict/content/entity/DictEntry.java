/*
 * Immutable after construction except for xId, it turns one letter's offset-and-size pairs into
 * row bounds: the word range is inclusive at both ends, and the example range is given as a start
 * and a count.
 */
package com.bravano.vvportal.dict.content.entity;

/**
 * A row of tAlphaSectionIndex: for one initial letter, where its words (index), examples and phrases
 * sit in the word table, as offset and size.
 */
public class DictEntry {
    /**
     * Left at 0 by the constructor; only setXId sets it.
     */
    private int xId;
    private String alpha;
    private int indexOffset;
    private int indexSize;
    private int exampleOffset;
    private int exampleSize;
    private int phraseOffset;
    private int phraseSize;

    public DictEntry(String alpha, int indexOffset, int indexSize, int exampleOffset, int exampleSize,
                     int phraseOffset, int phraseSize) {
        this.alpha = alpha;
        this.indexOffset = indexOffset;
        this.indexSize = indexSize;
        this.exampleOffset = exampleOffset;
        this.exampleSize = exampleSize;
        this.phraseOffset = phraseOffset;
        this.phraseSize = phraseSize;
    }

    public void setXId(int xId) {
        this.xId = xId;
    }

    public String getAlpha() {
        return alpha;
    }

    /** First word row of the letter. */
    public int getStartIndex() {
        return indexOffset;
    }

    /** Last word row of the letter. */
    public int getEndIndex() {
        // Inclusive end: offset 100 with size 5 gives 104. A size of 0 gives offset - 1, one below
        // the start, so a loop from start to end runs no times.
        return indexOffset + indexSize - 1;
    }

    /** First example row, where the advanced search starts. */
    public int getAdvStartIndex() {
        return exampleOffset;
    }

    public int getAdvSize() {
        return exampleSize;
    }
}
