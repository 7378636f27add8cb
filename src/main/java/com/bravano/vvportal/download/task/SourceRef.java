/*
 * Immutable pair of a DownloadRecord and a position, both set once in the constructor.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.download.data.model.DownloadRecord;

public class SourceRef {
    public final DownloadRecord sourceRef;
    public final int position;

    public SourceRef(DownloadRecord sourceRef, int position) {
        this.sourceRef = sourceRef;
        this.position = position;
    }
}
