package com.bravano.vvportal.database.dao.course;

import android.database.Cursor;

import com.bravano.vvportal.classroom.ContentItem;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the content pages (introduction, lists, exams) of a course from the course database.
 */
public class CourseContentDao {

    private CourseContentDao() {
    }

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
}
