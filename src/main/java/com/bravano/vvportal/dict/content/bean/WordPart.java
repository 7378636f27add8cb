/*
 * Getters only, with no setters or constructor: the text, small text and tone are filled when the
 * JSON is read and stay null otherwise.
 */
package com.bravano.vvportal.dict.content.bean;

/**
 * One part of a dictionary word's spelling, as stored as JSON: its text (or its small text, drawn at a
 * smaller scale) and the tone marks to add.
 */
public class WordPart {
    private String text;
    private String smallText;
    private String tone;

    public String getText() {
        return text;
    }

    public String getSmallText() {
        return smallText;
    }

    public String getTone() {
        return tone;
    }
}
