/*
 * An immutable cue, built once by the SRT parser and read by the cue lookups.
 */
package com.bravano.vvportal.multimedia.subtitle;

/**
 * One cue of a subtitle file: its number, start and end time (ms) and text.
 */
public class SubtitleItem implements java.io.Serializable {
    /**
     * The position of the cue in its subtitle's item list, counted from 0. It is not the number
     * written in the file.
     */
    public final int index;
    public final int startTime;
    public final int endTime;
    public final String text;

    public SubtitleItem(int index, int startTime, int endTime, String text) {
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }
}
