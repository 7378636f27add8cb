/*
 * Declares only Callback; ViewerMenuFragment calls its closeViewer when the close row is chosen.
 */
package com.bravano.vvportal.reader.core.menu;

/**
 * What the viewer menu does to its page book viewer: show a page, close the viewer.
 */
public interface ViewerActions {

    /** Implemented by the viewer that owns the menu. */
    interface Callback {
        void showPage(int pageIndex);

        void closeViewer();
    }
}
