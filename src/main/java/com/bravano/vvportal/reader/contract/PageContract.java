package com.bravano.vvportal.reader.contract;

/**
 * The pages of the EPUB reader and their host.
 */
public interface PageContract {

    /** What a page reports to its host. No page calls it yet. */
    interface PageCallback {
    }
}
