/*
 * Public final fields, set once; receivers must check progress for -1 before reading it as
 * progress.
 */
package com.bravano.vvportal.epub.event;

/**
 * A change in a font download's state. A progress of -1 marks a failed download.
 */
public class DownloadUpdateEvent {
    public final int type;
    public final int status;
    public final int progress;

    public DownloadUpdateEvent(int type, int status, int progress) {
        this.type = type;
        this.status = status;
        this.progress = progress;
    }
}
