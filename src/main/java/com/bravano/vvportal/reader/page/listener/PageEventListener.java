/*
 * Callbacks a page view uses to ask its host to jump to a page number, or to report that a page
 * index became current.
 */
package com.bravano.vvportal.reader.page.listener;

/**
 * Receives page events of a book viewer: a request to jump to a page and the page that became the
 * current one.
 */
public interface PageEventListener {
    void jumpToPage(int pageNo);

    void onPageSelected(int pageIndex);
}
