/*
 * Records a lesson's list position, book and lesson together with a mutable selected flag. The
 * constructor leaves selected false, so callers must set it afterwards.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

public class LessonSelectionHolder {
    public int position;
    public boolean selected;
    public Book info;
    public MediaItem2 lesson;

    public LessonSelectionHolder(int position, Book info, MediaItem2 lesson) {
        this.position = position;
        this.info = info;
        this.lesson = lesson;
    }
}
