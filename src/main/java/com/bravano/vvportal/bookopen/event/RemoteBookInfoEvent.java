/*
 * Pairs a book detail fetched from the server with the download task parameters it was requested
 * for, so the subscriber can go on with that task.
 */
package com.bravano.vvportal.bookopen.event;

import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.model.BookDetailData;

/**
 * Carries the detail of a book fetched from the server and the task that asked for it.
 */
public class RemoteBookInfoEvent {
    public BookDetailData detailData;
    public TaskParams taskParams;

    public RemoteBookInfoEvent(BookDetailData detailData, TaskParams taskParams) {
        this.detailData = detailData;
        this.taskParams = taskParams;
    }
}
