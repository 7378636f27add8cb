/*
 * An immutable value with final public fields; bookId and type together say which download the
 * progress belongs to.
 */
package com.bravano.vvportal.loading.state;

/**
 * Download progress (percent) of a book of a given type.
 */
public class DownloadProgressEvent {
    public final int bookId;
    public final int type;
    public final int progress;

    public DownloadProgressEvent(int bookId, int type, int progress) {
        this.bookId = bookId;
        this.type = type;
        this.progress = progress;
    }
}
