/*
 * Pairs a Book and a Course in final fields, with the info argument going to book and the file
 * argument to course.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;

public class PayInfoFileHolder {
    public final Book book;
    public final Course course;

    public PayInfoFileHolder(Book info, Course file) {
        this.book = info;
        this.course = file;
    }
}
