/*
 * Holds no state; ViewerMenuFragment calls onMenuOpen with the page a chosen row stands for, and
 * resetToolBarAndPage whenever its dialog is dismissed.
 */
package com.bravano.vvportal.reader.core.menu;

/**
 * Menu and toolbar of a page book viewer. The viewer implements Callback to react when the menu
 * or toolbar is opened, shown or locked.
 */
public interface MenuListener {

    /** Implemented by the viewer that owns the menu. */
    interface Callback {
        void onMenuOpen(int currentPage);

        void onMenuShow(int currentPage);

        void showViewerMenu(int currentPage);

        void showToolBar();

        void openToolBarPanel();

        void resetToolBarAndPage();

        void setToolBarLocked(boolean toolBarLocked);

        void closeViewer();
    }
}
