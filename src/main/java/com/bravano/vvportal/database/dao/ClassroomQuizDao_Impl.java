/*
 * Holds only the RoomDatabase it is constructed with. The interface it implements declares no
 * methods, so there is nothing to run.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link ClassroomQuizDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class ClassroomQuizDao_Impl implements ClassroomQuizDao {
    private final RoomDatabase __db;

    public ClassroomQuizDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
