/*
 * Reads and writes the course database through a DbConnection passed into every call, so the
 * singleton keeps no state and the caller owns the connection. Rows are keyed by book id almost
 * everywhere. Writes use three patterns: replace, where the table's unique keys decide what gets
 * overwritten; update-then-insert for the book path; and delete-then-insert for per-book sets such
 * as page media and course lessons. A course is saved from its downloaded JSON inside one
 * transaction. It is read back by joining course_media with book_record, which brings in each
 * lesson's progress. Reading progress lives in book_record, and several readers take its newest
 * row by update_time.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;

import com.bravano.vvportal.database.helper.connection.CourseDatabaseHelper;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.record.PlayRecord;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.exception.DataAccessException;
import com.bravano.vvportal.epubx.activity.note.EpubBookmark;
import com.bravano.vvportal.epubx.activity.note.PageNote;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.pageinfo.NoteItem;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.playlist.MediaFileRecord;
import com.bravano.vvportal.reader.data.open.bean.BookRecord;
import com.bravano.vvportal.reader.data.page.entity.LoadItem;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.model.PageLinks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton DAO of the course database: the files and layout of each downloaded book, reading
 * progress, page and lesson states, epub bookmarks and notes, page bookmarks and highlights,
 * catalogs, configuration documents and the media items of courses.
 */
public class BookDatabaseManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile BookDatabaseManager instance;

    private BookDatabaseManager() {
    }

    public static BookDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (BookDatabaseManager.class) {
                if (instance == null) {
                    instance = new BookDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns each value into selection-argument text with String.valueOf. For example, args(7,
     * 2.5f) gives {"7", "2.5"}. Booleans are turned into 1 or 0 before they are passed, because a
     * stored flag would not match the text "true".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /** Adds the tables that a course database file written by an older version lacks. */
    public void migrate(DbConnection connection) {
        // Works on the underlying database, not through the connection's helper methods. Reads of
        // tables that an old file lacks would fail until this has run.
        CourseDatabaseHelper.createMissingTables(connection.getDatabase());
    }

    /** Drops the progress and states kept for books whose files are no longer on the device. */
    public void cleanup(DbConnection connection) {
        // Shared subquery for the three deletes: a row is an orphan when its book id has no
        // book_info row. The other per-book tables are not touched here.
        String orphan = "book_id NOT IN (SELECT book_id FROM book_info)";
        connection.delete("book_record", orphan, null);
        connection.delete("book_page_state", orphan, null);
        connection.delete("lesson_state", orphan, null);
    }

    // ---------------------------------------------------------------- book files

    /** The files and layout of a downloaded book, or null when the book is not on the device. */
    public BookRecord getBookRecord(DbConnection connection, int bookId) {
        // All columns are selected because each field is read by name. getColumnIndexOrThrow
        // throws if one of the names below is missing from the table.
        Cursor c = connection.query("book_info", null, "book_id =?", args(bookId), null, null, null);
        try {
            // No book_info row means the book is not on the device, which is reported as null.
            if (!c.moveToFirst()) {
                return null;
            }
            BookRecord r = new BookRecord();
            r.bookId = bookId;
            r.bookNo = c.getInt(c.getColumnIndexOrThrow("book_no"));
            r.categoryId = c.getInt(c.getColumnIndexOrThrow("category_id"));
            r.bookPath = c.getString(c.getColumnIndexOrThrow("book_path"));
            r.fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
            r.epubFileName = c.getString(c.getColumnIndexOrThrow("epub_file_name"));
            r.alternateFileName = c.getString(c.getColumnIndexOrThrow("alternate_file_name"));
            r.baseUrl = c.getString(c.getColumnIndexOrThrow("base_url"));
            r.pageCount = c.getInt(c.getColumnIndexOrThrow("page_count"));
            r.pageTotal = c.getInt(c.getColumnIndexOrThrow("page_total"));
            r.startPage = c.getInt(c.getColumnIndexOrThrow("start_page"));
            // start_offset is the one fractional layout value. Every other number is read as an
            // int.
            r.startOffset = c.getFloat(c.getColumnIndexOrThrow("start_offset"));
            r.reflowFlag = c.getInt(c.getColumnIndexOrThrow("reflow_flag"));
            r.fixedLayoutFlag = c.getInt(c.getColumnIndexOrThrow("fixed_layout_flag"));
            r.fixedFlag = c.getInt(c.getColumnIndexOrThrow("fixed_flag"));
            r.coverFlag = c.getInt(c.getColumnIndexOrThrow("cover_flag"));
            r.leftRightFlag = c.getInt(c.getColumnIndexOrThrow("left_right_flag"));
            r.upDownFlag = c.getInt(c.getColumnIndexOrThrow("up_down_flag"));
            r.lastLayout = c.getInt(c.getColumnIndexOrThrow("last_layout"));
            r.pageLayoutA = c.getInt(c.getColumnIndexOrThrow("page_layout_a"));
            r.pageLayoutB = c.getInt(c.getColumnIndexOrThrow("page_layout_b"));
            r.extraPages = c.getInt(c.getColumnIndexOrThrow("extra_pages"));
            r.fontSizeLevel = c.getInt(c.getColumnIndexOrThrow("font_size_level"));
            return r;
        } finally {
            connection.closeCursor(c);
        }
    }

    /** Points the book at the folder its files were unpacked to. */
    public void updateBookPath(DbConnection connection, int bookId, String path) {
        ContentValues cv = new ContentValues();
        cv.put("book_path", path);
        // update returns the number of rows changed, and 0 means the book has no row yet. The same
        // values plus the book id are then inserted, so a new row holds only book_id and
        // book_path, with every other column at its default.
        if (connection.update("book_info", cv, "book_id =?", args(bookId)) == 0) {
            cv.put("book_id", bookId);
            connection.insert("book_info", null, cv);
        }
    }

    /** Removes everything the course database holds about a book. */
    public void deleteBookData(DbConnection connection, int bookId) {
        // One argument array serves every delete, because each table is matched on book_id alone.
        String[] where = args(bookId);
        // A per-book table missing from this list keeps its rows after the book is deleted.
        for (String table : new String[]{"book_info", "book_record", "book_page_state", "lesson_state",
                "lesson_file", "epub_bookmark", "epub_note", "page_bookmark", "page_highlight",
                "book_catalog", "page_media", "user_state", "course_info", "course_media",
                "course_content", "media_file", "question_bank", "question_result"}) {
            connection.delete(table, "book_id =?", where);
        }
    }

    // ---------------------------------------------------------------- reading progress

    /** The row id of the progress record of a book item, or null when there is none. */
    public String findRecordId(DbConnection connection, int bookId, int itemId, float progress,
                               int bookType, boolean isClassroom) {
        // A record is found by book, item, type and classroom flag. The classroom flag is matched
        // as 1 or 0. The implicit SQLite rowid is returned as text.
        Cursor c = connection.query("book_record", new String[]{"rowid"},
                "book_id =? AND item_id =? AND book_type =? AND is_classroom =?",
                args(bookId, itemId, bookType, isClassroom ? 1 : 0), null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            connection.closeCursor(c);
        }
    }

    /**
     * Shared by insertRecord and updateRecord so both write the same columns. update_time is
     * stamped in seconds on each write, and that column is what the newest-first reads of
     * book_record sort by.
     */
    private ContentValues recordValues(int bookId, int itemId, float progress, int bookType,
                                       boolean isClassroom, String lessonTitle, long bookUpdate) {
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("item_id", itemId);
        cv.put("book_type", bookType);
        cv.put("is_classroom", isClassroom ? 1 : 0);
        cv.put("progress", progress);
        cv.put("lesson_title", lessonTitle);
        cv.put("book_update", bookUpdate);
        cv.put("update_time", System.currentTimeMillis() / 1000);
        return cv;
    }

    public void insertRecord(DbConnection connection, int bookId, int itemId, float progress, int bookType,
                             boolean isClassroom, String lessonTitle, long bookUpdate) {
        // Inserts without checking for an existing row. findRecordId tells whether updateRecord
        // should be used instead, which keeps one row per key.
        connection.insert("book_record", null,
                recordValues(bookId, itemId, progress, bookType, isClassroom, lessonTitle, bookUpdate));
    }

    public void updateRecord(DbConnection connection, int bookId, int itemId, float progress, int bookType,
                             boolean isClassroom, String lessonTitle, long bookUpdate) {
        // Matches the same four columns as findRecordId, so it changes nothing when no record
        // exists yet. It rewrites every column, the key values included.
        connection.update("book_record",
                recordValues(bookId, itemId, progress, bookType, isClassroom, lessonTitle, bookUpdate),
                "book_id =? AND item_id =? AND book_type =? AND is_classroom =?",
                args(bookId, itemId, bookType, isClassroom ? 1 : 0));
    }

    /** Sets the progress of every item of the book (of that type) back to the start. */
    public void updateStatus(DbConnection connection, int bookId, int bookType) {
        ContentValues cv = new ContentValues();
        // Only progress and the time change; lesson titles stay. The refreshed update_time makes
        // these rows the book's newest records.
        cv.put("progress", 0f);
        cv.put("update_time", System.currentTimeMillis() / 1000);
        connection.update("book_record", cv, "book_id =? AND book_type =?", args(bookId, bookType));
    }

    public void clearBookRecords(DbConnection connection, int bookId) {
        // Deletes the rows, unlike updateStatus, which keeps them with zero progress.
        connection.delete("book_record", "book_id =?", args(bookId));
    }

    public void updatePageStatus(DbConnection connection, int pageId, int bookId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("page_id", pageId);
        cv.put("status", status);
        // replace overwrites an earlier row only when the new one clashes with a unique key of the
        // table. Otherwise it inserts.
        connection.replace("book_page_state", null, cv);
    }

    public void updateLesson(DbConnection connection, int lessonId, int bookId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("lesson_id", lessonId);
        cv.put("status", status);
        // Same replace pattern as page states, keyed on book and lesson.
        connection.replace("lesson_state", null, cv);
    }

    /** The download state of a lesson's file; 0 when nothing is stored for it. */
    public int getLessonFileStatus(DbConnection connection, int bookId, int mediaId) {
        Cursor c = connection.query("lesson_file", new String[]{"status"}, "book_id =? AND media_id =?",
                args(bookId, mediaId), null, null, null);
        try {
            // A lesson with no stored row reads as status 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            connection.closeCursor(c);
        }
    }

    // ---------------------------------------------------------------- epub bookmarks and notes

    public void saveBookmark(DbConnection connection, int bookId, EpubBookmark bookmark, int categoryId) {
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("category_id", categoryId);
        cv.put("chapter_id", bookmark.chapterId);
        cv.put("position", bookmark.position);
        cv.put("tag", bookmark.tag);
        cv.put("single_type", bookmark.singleType);
        cv.put("time", bookmark.time);
        // The whole row is replaced, so saving a bookmark that clashes with a unique key rewrites
        // its tag, type and time.
        connection.replace("epub_bookmark", null, cv);
    }

    /** Removes the bookmark of a chapter at a position. */
    public void deleteBookmark(DbConnection connection, int bookId, int chapterId, int position, int categoryId) {
        // All four values must match, so a bookmark at another position of the same chapter stays.
        connection.delete("epub_bookmark", "book_id =? AND category_id =? AND chapter_id =? AND position =?",
                args(bookId, categoryId, chapterId, position));
    }

    /** Stores the note text of a highlighted passage, adding the passage when it is new. */
    public void updateNote(DbConnection connection, int bookId, PageNote note, int categoryId) {
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookId);
        cv.put("category_id", categoryId);
        cv.put("user_id", note.userId);
        cv.put("chapter_id", note.chapterId);
        cv.put("chapter_name", note.chapterName);
        cv.put("note_id", note.id);
        cv.put("alt_tag", note.altTag);
        cv.put("start_pos", note.startPos);
        cv.put("end_pos", note.endPos);
        cv.put("text", note.text);
        cv.put("note", note.note);
        cv.put("kind", note.kind);
        cv.put("color", note.color);
        cv.put("time", note.time);
        // The whole row is written, so the passage text, positions and color are rewritten along
        // with the note text.
        connection.replace("epub_note", null, cv);
    }

    /** The user's notes of a book, grouped by chapter in chapter order. */
    public ArrayList<ChapterNotes> getNotes(DbConnection connection, int bookId, int userId) {
        ArrayList<ChapterNotes> result = new ArrayList<>();
        // Sorting by chapter, then start position, lets the loop group in a single pass: each
        // chapter's rows arrive together and in text order.
        Cursor c = connection.query("epub_note", null, "book_id =? AND user_id =?", args(bookId, userId),
                null, null, "chapter_id, start_pos");
        try {
            ChapterNotes current = null;
            while (c.moveToNext()) {
                int chapterId = c.getInt(c.getColumnIndexOrThrow("chapter_id"));
                NoteItem item = new NoteItem(c.getInt(c.getColumnIndexOrThrow("note_id")),
                        c.getString(c.getColumnIndexOrThrow("alt_tag")),
                        c.getInt(c.getColumnIndexOrThrow("start_pos")),
                        c.getInt(c.getColumnIndexOrThrow("end_pos")),
                        c.getString(c.getColumnIndexOrThrow("text")),
                        c.getString(c.getColumnIndexOrThrow("note")),
                        c.getInt(c.getColumnIndexOrThrow("kind")),
                        c.getString(c.getColumnIndexOrThrow("color")),
                        c.getString(c.getColumnIndexOrThrow("time")));
                // A new group starts whenever the chapter id differs from the previous row's.
                // Chapters 1, 1, 3 give two groups, the first holding two notes. A group takes its
                // name from its first row.
                if (current == null || current.chapterNum != chapterId) {
                    current = new ChapterNotes(bookId, chapterId,
                            c.getString(c.getColumnIndexOrThrow("chapter_name")), item);
                    result.add(current);
                } else {
                    current.notes.add(item);
                }
            }
        } finally {
            connection.closeCursor(c);
        }
        return result;
    }

    // ---------------------------------------------------------------- page books

    /** The bookmarked pages among the given ones, to be synced. */
    public ArrayList<LoadItem> getBookItems(DbConnection connection, int bookId, ArrayList<Integer> pageIds) {
        ArrayList<LoadItem> result = new ArrayList<>();
        // One query per page id. A page without a bookmark adds nothing, so the result can be
        // shorter than pageIds but keeps their order.
        for (Integer pageId : pageIds) {
            Cursor c = connection.query("page_bookmark", new String[]{"time"}, "book_id =? AND page_id =?",
                    args(bookId, pageId), null, null, null);
            try {
                if (c.moveToFirst()) {
                    LoadItem item = new LoadItem();
                    item.bookId = bookId;
                    item.pageId = pageId;
                    item.time = c.getLong(0);
                    result.add(item);
                }
            } finally {
                connection.closeCursor(c);
            }
        }
        return result;
    }

    /** The bookmarked page ids (first) and the highlight data per page id (second). */
    public Pair<ArrayList<Integer>, HashMap<Integer, String>> getHighlights(DbConnection connection, int bookId) {
        ArrayList<Integer> bookmarks = new ArrayList<>();
        HashMap<Integer, String> highlights = new HashMap<>();
        // Two separate cursors, the first closed before the second opens. Bookmarks come sorted by
        // page id. Highlights go into a map by page id, so a later row for the same page replaces
        // an earlier one.
        Cursor c = connection.query("page_bookmark", new String[]{"page_id"}, "book_id =?", args(bookId),
                null, null, "page_id");
        try {
            while (c.moveToNext()) {
                bookmarks.add(c.getInt(0));
            }
        } finally {
            connection.closeCursor(c);
        }
        c = connection.query("page_highlight", new String[]{"page_id", "data"}, "book_id =?", args(bookId),
                null, null, null);
        try {
            while (c.moveToNext()) {
                highlights.put(c.getInt(0), c.getString(1));
            }
        } finally {
            connection.closeCursor(c);
        }
        return new Pair<>(bookmarks, highlights);
    }

    public ArrayList<TocItem> getCatalog(DbConnection connection, int bookId) {
        ArrayList<TocItem> result = new ArrayList<>();
        Cursor c = connection.query("book_catalog", new String[]{"chapter_id", "anchor"}, "book_id =?",
                args(bookId), null, null, "item_order");
        try {
            while (c.moveToNext()) {
                result.add(new TocItem(c.getInt(0), c.getString(1)));
            }
        } finally {
            connection.closeCursor(c);
        }
        return result;
    }

    /** The ids of the pages that carry media, in page order. */
    public ArrayList<Integer> getMediaPages(DbConnection connection, int bookId) {
        ArrayList<Integer> result = new ArrayList<>();
        // The distinct flag makes a page with several media files appear once.
        Cursor c = connection.query(true, "page_media", new String[]{"page_id"}, "book_id =?", args(bookId),
                null, null, "page_id", null);
        try {
            while (c.moveToNext()) {
                result.add(c.getInt(0));
            }
        } finally {
            connection.closeCursor(c);
        }
        return result;
    }

    /**
     * Stores which pages of a downloaded book carry media: a row for each media file of a page's
     * links that play media (a media type), replacing what was stored for the book.
     */
    public void savePageMedia(DbConnection connection, int bookId, Map<Integer, PageLinks> pages) {
        // The book's rows are cleared first, so the stored set is exactly the pages passed in. An
        // empty map leaves the book with no media rows.
        connection.delete("page_media", "book_id =?", args(bookId));
        for (PageLinks page : pages.values()) {
            for (LinkInfo link : page.links) {
                // Links with media type 0 are skipped, so they add no rows.
                if (link.mediaType == 0) {
                    continue;
                }
                for (HashMap<String, String> media : link.mediaList) {
                    ContentValues cv = new ContentValues();
                    cv.put("book_id", bookId);
                    cv.put("page_id", page.pageId);
                    // The id is read from each media map by its key. A map without that key stores
                    // null.
                    cv.put("media_id", media.get("KEY_MEDIA_ID"));
                    connection.insert("page_media", null, cv);
                }
            }
        }
    }

    /** The user's saved reader states of the book, by key. */
    public HashMap<String, String> getUserState(DbConnection connection, int bookId, int userId) {
        HashMap<String, String> result = new HashMap<>();
        Cursor c = connection.query("user_state", new String[]{"state_key", "state_value"},
                "book_id =? AND user_id =?", args(bookId, userId), null, null, null);
        try {
            while (c.moveToNext()) {
                // A key that appears in two rows keeps the value of the last row read.
                result.put(c.getString(0), c.getString(1));
            }
        } finally {
            connection.closeCursor(c);
        }
        return result;
    }

    /** Stores the configuration document of a type, replacing the one stored before. */
    public void saveConfigJson(DbConnection connection, int type, String json) {
        ContentValues cv = new ContentValues();
        cv.put("config_type", type);
        cv.put("config_json", json);
        // replace overwrites a stored document only when the new row clashes with a unique key of
        // the table.
        connection.replace("app_config", null, cv);
    }

    /** The stored configuration document of a type, or null when none was stored. */
    public String getConfigJson(DbConnection connection, int type) {
        Cursor c = connection.query("app_config", new String[]{"config_json"}, "config_type =?", args(type),
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            connection.closeCursor(c);
        }
    }

    // ---------------------------------------------------------------- courses

    /**
     * Stores a media course as its download gives it (the course record with its lessons, see
     * OfflineController): the course, then its lessons in their order, replacing what was stored.
     */
    public void saveCourse(DbConnection connection, int bookId, int type, JSONObject course) {
        // All writes share one transaction. If any step throws, setTransactionSuccessful is never
        // reached, endTransaction rolls everything back, and the previously stored course stays as
        // it was.
        connection.beginTransaction();
        try {
            // Old lessons are deleted first, so a lesson dropped from the download does not
            // linger. The course row itself is overwritten through replace.
            connection.delete("course_media", "book_id =?", args(bookId));
            ContentValues info = new ContentValues();
            info.put("book_id", bookId);
            info.put("course_type", type);
            info.put("title", course.optString("name"));
            info.put("identifier", course.optString("identifier"));
            info.put("company_id", course.optInt("companyId"));
            info.put("company_identifier", course.optString("companyIdentifier"));
            info.put("cover_url", course.optString("cover"));
            info.put("trial_count", course.optInt("trialCount"));
            connection.replace("course_info", null, info);
            JSONArray lessons = course.optJSONArray("lessons");
            // A missing lessons array stores the course with no lessons.
            for (int i = 0; lessons != null && i < lessons.length(); i++) {
                JSONObject lesson = lessons.optJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("book_id", bookId);
                cv.put("media_id", lesson.optInt("id"));
                // A lesson without lessonId uses its id, and one without lessonNo uses its array
                // position. The third entry {id: 42} gets lesson_id 42 and lesson_no 2.
                cv.put("lesson_id", lesson.optInt("lessonId", lesson.optInt("id")));
                cv.put("lesson_no", lesson.optInt("lessonNo", i));
                cv.put("media_type", lesson.optInt("type"));
                cv.put("title", lesson.optString("title"));
                cv.put("file_path", lesson.optString("filePath"));
                cv.put("duration", lesson.optInt("duration"));
                cv.put("charge_type", lesson.optInt("chargeType"));
                cv.put("encrypted", lesson.optBoolean("encrypted") ? 1 : 0);
                // The array position becomes item_order, which loadMediaItems sorts by.
                cv.put("item_order", i);
                connection.insert("course_media", null, cv);
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }

    /** The stored course with its top-level media items; null when the course is not stored. */
    public Course getMediaBundle(DbConnection connection, int bookId, int type, boolean withProgress,
                                 boolean downloadedOnly) {
        Cursor c = connection.query("course_info", null, "book_id =? AND course_type =?", args(bookId, type),
                null, null, null);
        Course course;
        try {
            // Without a course_info row for this book and type, null is returned before any items
            // are loaded.
            if (!c.moveToFirst()) {
                return null;
            }
            course = new Course();
            course.id = bookId;
            course.type = type;
            course.title = c.getString(c.getColumnIndexOrThrow("title"));
            course.identifier = c.getString(c.getColumnIndexOrThrow("identifier"));
            course.companyId = c.getInt(c.getColumnIndexOrThrow("company_id"));
            course.companyIdentifier = c.getString(c.getColumnIndexOrThrow("company_identifier"));
            course.coverUrl = c.getString(c.getColumnIndexOrThrow("cover_url"));
            course.trialCount = c.getInt(c.getColumnIndexOrThrow("trial_count"));
            // A downloaded course is kept under its book id (FilePaths.getCourseDir).
            course.courseId = bookId;
        } finally {
            connection.closeCursor(c);
        }
        // Items are loaded after the course cursor is closed. Chapter 0 selects the top-level
        // items.
        course.mediaItems = loadMediaItems(connection, bookId, 0, withProgress, downloadedOnly);
        course.playRecord = readPlayRecord(connection, bookId);
        return course;
    }

    /** The lesson of the course's latest reading record, or null when it has none. */
    private PlayRecord readPlayRecord(DbConnection connection, int bookId) {
        // The book_record row with the newest update_time gives the lesson to resume.
        Cursor c = connection.query("book_record", new String[]{"item_id"}, "book_id =?", args(bookId),
                null, null, "update_time DESC");
        try {
            return c.moveToFirst() ? new PlayRecord(c.getInt(0)) : null;
        } finally {
            connection.closeCursor(c);
        }
    }

    /**
     * The course with its media items. A course that is not stored comes back with its id and type
     * and no items, which the callers treat as "nothing to play".
     */
    public Course getCourse(DbConnection connection, int bookId, int type, boolean withProgress,
                            boolean downloadedOnly) {
        Course course;
        try {
            course = getMediaBundle(connection, bookId, type, withProgress, downloadedOnly);
        } catch (SQLException e) {
            // SQL failures while reading the course or its items reach the caller as
            // DataAccessException.
            throw new DataAccessException(e);
        }
        // A course that is not stored becomes an empty one, so this method never returns null.
        if (course == null) {
            course = new Course();
            course.id = bookId;
            course.type = type;
            course.mediaItems = new ArrayList<>();
        }
        return course;
    }

    /** The form with a sixth flag; the stored course does not depend on it. */
    public Course getCourse(DbConnection connection, int bookId, int type, boolean withProgress,
                            boolean downloadedOnly, boolean remote) {
        // The sixth flag is ignored; the result is the same as the five-argument form.
        return getCourse(connection, bookId, type, withProgress, downloadedOnly);
    }

    public Course getCourse(DbConnection connection, int bookId, int type) {
        // Without progress, and with items whose files are not downloaded included.
        return getCourse(connection, bookId, type, false, false);
    }

    /** The media items of one chapter of a course, as a course of their own. */
    public Course queryChapter(DbConnection connection, int courseId, int chapterId) {
        // Only the id and the items are set; title, type and play record stay at their defaults.
        Course course = new Course();
        course.id = courseId;
        course.mediaItems = loadMediaItems(connection, courseId, chapterId, false, false);
        return course;
    }

    /**
     * Media items of a course chapter (0: the top level). withProgress adds the reading progress
     * of each lesson; downloadedOnly keeps the items whose file is on the device.
     */
    private List<MediaItem2> loadMediaItems(DbConnection connection, int bookId, int chapterId,
                                            boolean withProgress, boolean downloadedOnly) {
        List<MediaItem2> items = new ArrayList<>();
        // The LEFT JOIN keeps lessons that have no reading record, with NULL progress. It matches
        // book_record.item_id to the lesson id, not the media id.
        String sql = "SELECT m.media_id, m.lesson_id, m.chapter_id, m.title, m.file_path, m.item_order,"
                + " r.progress, m.lesson_no, m.media_type, m.duration, m.charge_type, m.encrypted FROM course_media m"
                + " LEFT JOIN book_record r ON r.book_id = m.book_id AND r.item_id = m.lesson_id"
                + " WHERE m.book_id =? AND m.chapter_id =?"
                + (downloadedOnly ? " AND m.media_id IN (SELECT media_id FROM media_file WHERE book_id = m.book_id)" : "")
                + " ORDER BY m.item_order";
        Cursor c = connection.rawQuery(sql, args(bookId, chapterId));
        try {
            while (c.moveToNext()) {
                MediaItem2 item = new MediaItem2();
                item.bookId = bookId;
                item.mediaId = c.getInt(0);
                item.id = item.mediaId;
                item.lessonId = c.getInt(1);
                item.chapterId = c.getInt(2);
                item.title = c.getString(3);
                item.name = item.title;
                item.filePath = c.getString(4);
                item.order = c.getInt(5);
                // Progress is set only when it was asked for and a record joined. Otherwise
                // item.progress keeps its default.
                if (withProgress && !c.isNull(6)) {
                    item.progress = c.getFloat(6);
                }
                item.lessonNo = c.getInt(7);
                item.type = c.getInt(8);
                item.duration = c.getInt(9);
                item.chargeType = c.getInt(10);
                // saveCourse stores this flag as 1 or 0.
                item.encrypted = c.getInt(11) == 1;
                // The player addresses the items by their place in this list.
                item.index = items.size();
                items.add(item);
            }
        } finally {
            connection.closeCursor(c);
        }
        return items;
    }

    /** One menu item per media file of the course, in the order given. */
    public ArrayList<MediaItem> buildMediaItems(int courseId, List<MediaFileRecord> files) {
        // Uses no database. Each file gives one item with its media id and title, and the course
        // id as the book id.
        ArrayList<MediaItem> items = new ArrayList<>();
        for (MediaFileRecord file : files) {
            MediaItem item = new MediaItem();
            item.bookId = courseId;
            item.id = file.mediaId;
            item.title = file.title;
            items.add(item);
        }
        return items;
    }
}
