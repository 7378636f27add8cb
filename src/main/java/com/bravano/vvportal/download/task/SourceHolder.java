/*
 * Wraps one mutable DownloadSource; the pageMode constructor argument is not stored.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.download.DownloadSource;

public class SourceHolder {
    public DownloadSource source;

    public SourceHolder(DownloadSource source, int pageMode) {
        this.source = source;
    }
}
