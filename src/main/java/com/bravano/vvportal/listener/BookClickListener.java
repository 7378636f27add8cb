/*
 * One callback with the tapped book; BannerSliderAdapter hands it to each card holder.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.Book;

/**
 * Receives a tap on a book card of a slider.
 */
public interface BookClickListener {

    void onBookClick(Book book);
}
