/*
 * One dictionary hit as a value object: the constructor fixes every field except the highlighted
 * text, which is set afterwards.
 */
package com.bravano.vvportal.dict.search.result;

import android.text.SpannableStringBuilder;

import java.util.Objects;

public class SearchResult  {
    private int indexXId;
    private String wordValue;
    private String subValue;
    private String headword;
    private int type;
    private int offsetXId;
    private int length;
    private SpannableStringBuilder highlighted;

    public SearchResult(int indexXId, String wordValue, String subValue, String headword, int type, int offsetXId, int length, String keyword, String entryKey) {
        this.indexXId = indexXId;
        this.wordValue = wordValue;
        this.subValue = subValue;
        this.headword = headword;
        this.type = type;
        this.offsetXId = offsetXId;
        this.length = length;
    }

    public String getHeadword() {
        return headword;
    }

    /**
     * Set after construction, so getHighlighted returns null until this is called.
     */
    public void setHighlighted(SpannableStringBuilder highlighted) {
        this.highlighted = highlighted;
    }

    public SpannableStringBuilder getHighlighted() {
        return highlighted;
    }

    public int getLength() {
        return length;
    }

    public int getIndexXId() {
        return indexXId;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    public String getSubValue() {
        return subValue;
    }

    public int getType() {
        return type;
    }

    /**
     * Type 1 marks a phrase; every other value gives false.
     */
    public boolean isPhrase() {
        return type == 1;
    }

    /**
     * Two hits are the same when type and offsetXId match, whatever their words or highlight, so
     * list lookups and sets treat such hits as one; hashCode uses the same pair.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchResult result = (SearchResult) o;
        return type == result.type &&
                offsetXId == result.offsetXId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, offsetXId);
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "indexXId=" + indexXId +
                ", wordValue='" + wordValue + '\'' +
                ", type=" + type +
                ", offsetXId=" + offsetXId +
                '}';
    }
}
