package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.entity.Course;

/**
 * Pairs a Book with a Course; both references are final.
 */
public class PayInfoFileHolder {
    public final Book info;
    public final Course file;

    public PayInfoFileHolder(Book info, Course file) {
        this.info = info;
        this.file = file;
    }
}
