package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.entity.Lesson;

/**
 * All fields are mutable; selected starts false until set.
 */
public class LessonSelectionHolder {
    public int position;
    public boolean selected;
    public Book info;
    public Lesson lesson;

    public LessonSelectionHolder(int position, Book info, Lesson lesson) {
        this.position = position;
        this.info = info;
        this.lesson = lesson;
    }
}
