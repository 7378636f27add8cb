/*
 * An immutable event value that pairs a position in the font list with a running byte count; both
 * are fixed at construction and read back through getters.
 */
package com.bravano.vvportal.epub.event;

/**
 * Bytes loaded so far for the font at a position of the font list.
 */
public class FontDownloadProgressEvent {
    private final int index;
    private final long progress;

    public FontDownloadProgressEvent(int index, long progress) {
        this.index = index;
        this.progress = progress;
    }

    public int getIndex() {
        return index;
    }

    public long getProgress() {
        return progress;
    }
}
