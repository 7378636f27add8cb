package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;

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
