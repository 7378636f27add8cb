/*
 * Holds static viewer settings that all viewer parts read while a viewer runs.
 */
package com.bravano.vvportal.reader.base;

/**
 * Settings of the open viewer that its parts share while it runs.
 */
public final class ViewerConfig {

    /** The reader locked the toolbar away (BookActivity.setToolBarLocked): it does not show. */
    public static boolean isToolbarLocked;

    /**
     * The private constructor means no instances; only the static fields are used.
     */
    private ViewerConfig() {
    }
}
