/*
 * Records a start and an end, both mutable. Of the constructor's arguments, only start and end are
 * kept; book, course, media and type are not.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;

public class RangeTask {

    public int start;
    public int end;

    public RangeTask(Book book, Course mediaList, MediaItem media, int type, int start, int end) {
        this.start = start;
        this.end = end;
    }
}
