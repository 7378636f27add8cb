/*
 * Reads and writes the ordered content pages of a course in the course_content table, whose
 * book_id column holds the course id. Saving stores each page's place in the server list as
 * item_order, and reading sorts by that column, so pages come back in the order they were saved.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.classroom.ContentItem;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the content pages (introduction, lists, exams) of a course from the course database.
 */
public class CourseContentDao {

    private CourseContentDao() {
    }

    /**
     * Returns an empty list when the course has no pages, and the cursor is closed even if reading
     * a column throws.
     */
    public static List<ContentItem> getContentItems(DbConnection connection, int courseId) {
        List<ContentItem> items = new ArrayList<>();
        Cursor c = connection.query("course_content", new String[]{"content_id", "type", "title", "content"},
                "book_id =?", new String[]{String.valueOf(courseId)}, null, null, "item_order");
        try {
            while (c.moveToNext()) {
                ContentItem item = new ContentItem();
                item.id = c.getInt(0);
                item.type = c.getInt(1);
                item.title = c.getString(2);
                item.content = c.getString(3);
                items.add(item);
            }
        } finally {
            connection.closeCursor(c);
        }
        return items;
    }

    /**
     * Keeps the content pages of the server's list (each record names its course by courseId and
     * has the fields of a ContentItem), replacing a stored page of the same course and id.
     */
    public static void saveContentItems(DbConnection connection, JSONArray pages) {
        // Every delete and insert runs in one transaction, which is marked successful only after
        // the whole list has been written.
        connection.beginTransaction();
        try {
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                // Deleting the row with the same course and page id first means a page saved again
                // replaces the old one instead of adding a copy.
                String[] key = {String.valueOf(page.optInt("courseId")), String.valueOf(page.optInt("id"))};
                connection.delete("course_content", "book_id =? AND content_id =?", key);
                ContentValues cv = new ContentValues();
                cv.put("book_id", page.optInt("courseId"));
                cv.put("content_id", page.optInt("id"));
                cv.put("type", page.optInt("type"));
                cv.put("title", page.optString("title"));
                cv.put("content", page.optString("content"));
                // A page's index in this list becomes its order, so the third page gets item_order
                // 2, and the numbering starts again at 0 on each call.
                cv.put("item_order", i);
                connection.insert("course_content", null, cv);
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }
}
