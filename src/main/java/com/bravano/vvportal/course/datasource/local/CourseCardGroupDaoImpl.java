/*
 * Implements CourseCardGroupDao, which declares no queries, so the class only keeps the
 * RoomDatabase passed to its constructor.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link CourseCardGroupDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class CourseCardGroupDaoImpl implements CourseCardGroupDao {
    private final RoomDatabase __db;

    public CourseCardGroupDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
