/*
 * Holds one total page count, set once; nothing here checks it for zero or negative values.
 */
package com.bravano.vvportal.epub.event;

/**
 * Reports the book's total page count once the page computation has finished.
 */
public class ComputeEvent {
    private final int totalPages;

    public ComputeEvent(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
