/*
 * Holds one hot-word row as read from or written to the HotWord table, plus a display-ready
 * version of its word.
 */
package com.bravano.vvportal.dict.main.data.entry;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.bravano.vvportal.dict.DictTextFormatter;

/**
 * 热词表
 **/
public class HotWord {

    private int index;
    private String word;
    private int offsetXId;
    private int entryXId;
    private String refId;

    /**
     * Built once in the constructor; since word has no setter, it stays in step with getWord.
     */
    private final SpannableStringBuilder spannedWord;

    /**
     * Not stored in the database: the DAO neither binds nor reads it.
     */
    public TextView textView;

    public HotWord(int index, String word, int offsetXId, int entryXId, String refId) {
        this.index = index;
        this.word = word;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.refId = refId;

        spannedWord = DictTextFormatter.formatHtml(getWord());
    }

    public int getEntryXId() {
        return entryXId;
    }

    public int getIndex() {
        return index;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    public String getRefId() {
        return refId;
    }

    public String getWord() {
        return word;
    }

    public SpannableStringBuilder getSpannedWord() {
        return spannedWord;
    }
}
