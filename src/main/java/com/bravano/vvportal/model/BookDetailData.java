package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.model.Course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a detail page shows of one book or course, as loaded by the detail worker.
 */
public class BookDetailData implements Serializable {

    public Book book;
    public Course course;
    public int companyId;
    public String category;
    /** The playlist of the book's media, handed to the player. */
    public String extraInfo;
    /** 1 when the content was bought (or collected). */
    public int purchaseState;
    /** 1 when the worker loaded the detail successfully. */
    public int workerStatus;
    public ArrayList<Book> relatedBooks = new ArrayList<>();
    public List<BookCustomField> customFields = new ArrayList<>();
}
