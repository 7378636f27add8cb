/*
 * Four independent callbacks with no return value. Only the chapter tap carries its channel, a
 * flag and the item's position, and only onBookAction carries a url.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;

/**
 * Receives the actions of channel rows: an item of a channel tapped, the action button of a
 * package, the expand button of a package, and a book cover tapped.
 */
public interface BookActionListener2 {

    void onChapterClick(Channel channel, ChapterInfo chapter, boolean below, int position);

    void onBookAction(BookInfo item, String url);

    void onPackageExpand();

    void onBookClick(Book book);
}
