/*
 * Implements the query-less CourseCardItemDao and does nothing but hold the RoomDatabase it is
 * built with.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link CourseCardItemDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class CourseCardItemDaoImpl implements CourseCardItemDao {
    private final RoomDatabase __db;

    public CourseCardItemDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
