/*
 * Holds no state; the viewer that implements Callback learns each turned page by its index through
 * onPageTurn.
 */
package com.bravano.vvportal.reader.core.menu;

/**
 * Page turning of a page book viewer. The viewer implements Callback to learn of turned pages and
 * to re-lay out the turning view.
 */
public interface TurnListener {

    /** Implemented by the viewer that owns the turning view. */
    interface Callback {
        void onPageTurn(int pageIndex);

        void refreshTurningLayout();
    }
}
