/*
 * Two calls, each pairing an index with an int key or a last-page flag.
 */
package com.bravano.vvportal.listener;

/**
 * Told when a pager inside a channel row changes page, so the page can be restored later.
 */
public interface BookDataListener {

    void onPageChanged(int position, int key);

    void setLastPage(int index, boolean last);
}
