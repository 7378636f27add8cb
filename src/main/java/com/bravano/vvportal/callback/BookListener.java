/*
 * Implemented by the navigation host: callers only name the tag or category, and the host opens
 * it.
 */
package com.bravano.vvportal.callback;

/**
 * Opens the pages a book detail or category page links to: a tag, or a category by type.
 */
public interface BookListener {

    void onTagClick(String tagName, String companyIdentifier);

    void openCategory(String key, int type);
}
