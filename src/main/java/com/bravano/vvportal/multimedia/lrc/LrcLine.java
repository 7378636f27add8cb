/*
 * Fixed text plus a mutable isCurrent flag, which is false until set.
 */
package com.bravano.vvportal.multimedia.lrc;

/**
 * One line of the scrolling lyric (subtitle) list of the audio page: its text, and whether it is
 * the line being heard.
 */
public class LrcLine {
    public final String text;
    public boolean isCurrent;

    public LrcLine(String text) {
        this.text = text;
    }
}
