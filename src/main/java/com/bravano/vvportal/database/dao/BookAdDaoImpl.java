/*
 * Holds the RoomDatabase it is given but runs no queries, as BookAdDao declares no methods.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link BookAdDao}, written by hand in the form Room 2.3.0 generates.
 */
public final class BookAdDaoImpl implements BookAdDao {
    private final RoomDatabase __db;

    public BookAdDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
