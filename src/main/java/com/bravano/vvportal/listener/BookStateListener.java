package com.bravano.vvportal.listener;

/**
 * Marks a viewer host whose book state (loaded, purchased) other pages may query.
 */
public interface BookStateListener {
    /** Drops the pages stacked over the host's first page. */
    void clearBackStack();

    /** The shown book's details changed and its pages redraw them. */
    void refreshDetails();

    /** The book's stored data was brought up to date. */
    void markUpdated();

    /** The user's group (and with it the book's access) changed. */
    void onGroupChanged();

    /** The host's page is to be loaded again. */
    void onPageRefresh();

    /** Goes back to the host's first page. */
    void backToHome();
}
