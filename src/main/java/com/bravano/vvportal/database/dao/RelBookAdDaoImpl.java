/*
 * Keeps the RoomDatabase it is given and nothing else, since the interface it implements declares
 * no methods.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link RelBookAdDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class RelBookAdDaoImpl implements RelBookAdDao {
    private final RoomDatabase __db;

    public RelBookAdDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
