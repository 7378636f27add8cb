/*
 * Carries start and end offsets, a target File and CardData params, all public and mutable. The
 * constructor stores each argument as given, with no check that start precedes end.
 */
package com.bravano.vvportal.download.task;

import java.io.File;

import com.bravano.vvportal.coursedata.card.model.CardData;

public class DownloadTask {

    public int startOffset;
    public int endOffset;
    public File file;
    public CardData params;

    public DownloadTask(int startOffset, int endOffset, File file, CardData params) {
        this.params = params;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.file = file;
    }
}
