/*
 * A serializable bundle of what one detail page shows: the Book and its Course, shelf and free
 * flags, counts, texts, up to four tabs and custom fields, with list fields starting empty rather
 * than null.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;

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
    /** 1 when the content is in the user's collection (the bookshelf); buying it puts it there too. */
    public int purchaseState;
    /** 1 when the worker loaded the detail successfully. */
    public int workerStatus;
    public ArrayList<Book> relatedBooks = new ArrayList<>();
    /** The media of the book's lesson list, handed to the player bar. */
    public ArrayList<MediaItem2> relatedList = new ArrayList<>();
    /** 1 when the content is free. */
    public int freeFlag;
    public int purchaseCount;
    public int saleCount;
    public String backgroundPath;
    /** Introduction of a special page as JSON. */
    public String introduction;
    public String introText;
    /** The detail tabs: each a title and its content. */
    public String[] firstTab;
    public String[] secondTab;
    public String[] thirdTab;
    public String[] fourthTab;

    public boolean isOnShelf() {
        // Only the value 1 counts as on the shelf; 0 or any other value does not.
        return purchaseState == 1;
    }

    /** A tab is shown when it has a title and content. */
    public boolean isValidTab(String[] tab) {
        // Each tab is {title, content}, and any extra elements are ignored. Example: {"Intro", ""}
        // and {"Intro"} are rejected, while {"Intro", "text"} is shown.
        return tab != null && tab.length >= 2 && tab[0] != null && !tab[0].isEmpty()
                && tab[1] != null && !tab[1].isEmpty();
    }
    /**
     * The list starts empty, never null, so it can be iterated at once.
     */
    public List<BookCustomField> customFields = new ArrayList<>();
}
