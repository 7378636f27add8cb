/*
 * Two yes-or-no queries a cell asks before acting, and one notice carrying the cell's position.
 */
package com.bravano.vvportal.listener;

/**
 * Bookshelf host seen from a shelf cell: whether a tap may act now, and edit-mode changes.
 */
public interface BookShelfCallback {

    boolean isBusy();

    boolean canAutoDismiss();

    void onEditModeChanged(boolean editing, int position);
}
