/*
 * Public final fields, set once: the font type, its file size as a float and its file name.
 */
package com.bravano.vvportal.epub.event;

/**
 * A tap on a font's download button: which font, its size and its file.
 */
public class DownloadRequestEvent {
    public final int type;
    public final float fileSize;
    public final String fileName;

    public DownloadRequestEvent(int type, float fileSize, String fileName) {
        this.type = type;
        this.fileSize = fileSize;
        this.fileName = fileName;
    }
}
