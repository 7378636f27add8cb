/*
 * Groups a page index, a media item, a material record and a size under a fixed infoId. Only
 * infoId is final; the others can be reassigned later. The constructor takes pageIndex, source,
 * record, size and infoId in that order.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.record.MaterialRecord;

public class DownloadInfo {
    public MaterialRecord record;
    public MediaItem2 source;
    public int pageIndex;
    public int size;
    public final int infoId;

    public DownloadInfo(int pageIndex, MediaItem2 source, MaterialRecord record, int size, int infoId) {
        this.pageIndex = pageIndex;
        this.source = source;
        this.record = record;
        this.size = size;
        this.infoId = infoId;
    }
}
