/*
 * Turns the rows of a search cursor into ChapterInfo objects through one shared instance. Each
 * row's columns are copied as text into the chapter's attributes map, the known columns fill the
 * chapter's fields, and an optional path prefix filters the result.
 */
package com.bravano.vvportal.model2.search;

import android.text.TextUtils;

import com.bravano.vvportal.model2.ChapterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the chapters a search query found out of the search database's rows. Each row is a
 * chapter hit: its id, path, title, page count and first page; every column is also kept in the
 * chapter's attributes.
 */
public class SearchRepository {

    private static final SearchRepository INSTANCE = new SearchRepository();

    public static SearchRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The chapters of the rows, in row order. With a scope, only chapters whose path lies under
     * that scope are kept.
     */
    public List<ChapterInfo> readChapters(SearchCursor cursor, String scope, int bookType) {
        List<ChapterInfo> chapters = new ArrayList<>();
        // A null cursor gives an empty list, not null.
        if (cursor == null) return chapters;
        // Column names are read once, before the loop; every row then stores all of them, with
        // null for an SQL NULL.
        String[] columns = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.attributes = new HashMap<>();
            for (String column : columns) {
                chapter.attributes.put(column, cursor.getString(column));
            }
            chapter.id = cursor.getInt("id");
            chapter.path = cursor.getString("path");
            chapter.title = cursor.getString("title");
            chapter.total = cursor.getInt("total");
            chapter.chapters = new ArrayList<>();
            // Only rows that have a start column get a page range; it is given the page count
            // raised to at least 1, so a total of 0 passes 1.
            if (cursor.hasColumn("start")) {
                chapter.chapters.add(new ChapterInfo.PageRange(cursor.getInt("start"), Math.max(chapter.total, 1)));
            }
            // A null or empty scope keeps every row. Otherwise a row with no path is dropped; e.g.
            // scope "a/" keeps path "a/b" but not "b/a".
            if (TextUtils.isEmpty(scope) || (chapter.path != null && chapter.path.startsWith(scope))) {
                chapters.add(chapter);
            }
        }
        return chapters;
    }
}
