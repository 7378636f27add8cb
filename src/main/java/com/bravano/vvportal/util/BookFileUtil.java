/*
 * Deletes a book's downloaded folder and its course folder, both found by book id.
 */
package com.bravano.vvportal.util;

/**
 * Removes a book's downloaded files.
 */
public class BookFileUtil {

    public static void deleteFiles(int bookId) {
        FilePaths.deleteFile(FilePaths.getBookDir(bookId));
        FilePaths.deleteFile(FilePaths.getCourseDir(bookId));
    }
}
