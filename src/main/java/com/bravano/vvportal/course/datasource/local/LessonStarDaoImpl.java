/*
 * Inserts LessonStarRecord rows into lesson_star through one reusable adapter, each insert in its
 * own transaction. Every field is bound with bindLong.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bravano.vvportal.coursecard.data.entity.LessonStarRecord;

/**
 * Room-style implementation of {@link LessonStarDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class LessonStarDaoImpl implements LessonStarDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<LessonStarRecord> __insertionAdapterOfLessonStarRecord;

    public LessonStarDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Created once in the constructor and reused for every insert.
        this.__insertionAdapterOfLessonStarRecord = new EntityInsertionAdapter<LessonStarRecord>(__db) {
            @Override
            public String createQuery() {
                // The six placeholders follow this column list, and the bind order below repeats
                // it: book, user, exam, library, lesson, star count.
                return "INSERT OR REPLACE INTO `lesson_star` (`bookId`,`userId`,`examId`,`libId`,`lessonId`,`starCount`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LessonStarRecord value) {
                stmt.bindLong(1, value.bookId);
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.examId);
                stmt.bindLong(4, value.libId);
                stmt.bindLong(5, value.lessonId);
                stmt.bindLong(6, value.starCount);
            }
        };
    }

    @Override
    public void insert(final LessonStarRecord record) {
        // Refuses to run inside a suspending transaction; the record is committed only if insert
        // returns without throwing.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLessonStarRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
