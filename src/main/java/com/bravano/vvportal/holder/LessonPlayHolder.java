/*
 * Bundles a book, one lesson, a start index, an end index and a duration in final fields.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

public class LessonPlayHolder {
    public final Book info;
    public final MediaItem2 lesson;
    public final int duration;
    public final int startIndex;
    public final int endIndex;

    /**
     * The parameters run start index, end index, then duration, unlike the order of the field
     * declarations, so duration is the last argument.
     */
    public LessonPlayHolder(Book info, MediaItem2 lesson, int startIndex, int endIndex, int duration) {
        this.info = info;
        this.lesson = lesson;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.duration = duration;
    }
}
