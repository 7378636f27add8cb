/*
 * Implements the method-less CourseLessonRecordDao and keeps nothing but the RoomDatabase given at
 * construction.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link CourseLessonRecordDao}, written by hand in the form Room
 * 2.3.0 generates.
 */
public final class CourseLessonRecordDaoImpl implements CourseLessonRecordDao {
    private final RoomDatabase __db;

    public CourseLessonRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
