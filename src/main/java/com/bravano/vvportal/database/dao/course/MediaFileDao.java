/*
 * Lists the media files stored for a course, joining each one to its course_media entry to get a
 * title and a playback order.
 */
package com.bravano.vvportal.database.dao.course;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.multimedia.playlist.MediaFileRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads which media files of a course are on the device, from the course database.
 */
public class MediaFileDao {

    private MediaFileDao() {
    }

    public static List<MediaFileRecord> getMediaFiles(DbConnection connection, int courseId) {
        List<MediaFileRecord> files = new ArrayList<>();
        // The LEFT JOIN keeps files that have no course_media entry; their title is null, and
        // because SQLite sorts nulls first, they come before the ordered files.
        Cursor c = connection.rawQuery("SELECT f.media_id, f.file_path, m.title FROM media_file f"
                        + " LEFT JOIN course_media m ON m.book_id = f.book_id AND m.media_id = f.media_id"
                        + " WHERE f.book_id =? ORDER BY m.item_order",
                new String[]{String.valueOf(courseId)});
        try {
            while (c.moveToNext()) {
                MediaFileRecord file = new MediaFileRecord();
                file.mediaId = c.getInt(0);
                file.filePath = c.getString(1);
                file.title = c.getString(2);
                files.add(file);
            }
        } finally {
            connection.closeCursor(c);
        }
        // The list is empty when the course has no stored files.
        return files;
    }
}
