/*
 * Implements CourseCardRecordDao, which has no methods; its only state is the RoomDatabase handed
 * to the constructor.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link CourseCardRecordDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class CourseCardRecordDaoImpl implements CourseCardRecordDao {
    private final RoomDatabase __db;

    public CourseCardRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
