/*
 * Holds one dictionary entry's index data: its id, word, byte offset and length within a file,
 * block id and flag. The title, HTML content and base URL used for display are filled in later.
 */
package com.bravano.vvportal.dict.interpret.model;

import android.text.SpannableStringBuilder;

import java.io.File;

public class InterpretItem {

    private int id;
    private String word;
    private int startOffset;
    private int length;
    private String fileName;
    private String blockId;
    private int flag;

    private String baseUrl;

    private SpannableStringBuilder title;
    private String content;

    public InterpretItem(int id, int startLen, int endLen, String word, String type, String simpleWord,
                         int startOffset, int length, String fileName, String blockId, int flag) {
        this.id = id;
        this.word = word;
        this.startOffset = startOffset;
        this.length = length;
        this.fileName = fileName;
        this.blockId = blockId;
        this.flag = flag;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setTitle(SpannableStringBuilder title) {
        this.title = title;
    }



    public void setBaseDir(File dir) {
        this.baseUrl = "file://" + dir.getAbsolutePath() + "/";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getLength() {
        return length;
    }

    public String getContent() {
        return content;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getWord() {
        return word;
    }

    public SpannableStringBuilder getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    /**
     * Only the value 1 counts as flagged; any other value, such as 0 or 2, gives false.
     */
    public boolean isFlagged() {
        return flag == 1;
    }
}
