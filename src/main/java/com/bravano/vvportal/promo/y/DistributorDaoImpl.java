/*
 * Keeps the database handle that DistributorDao's queries would run on; it defines no queries of
 * its own.
 */
package com.bravano.vvportal.promo.y;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link DistributorDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class DistributorDaoImpl implements DistributorDao {
    private final RoomDatabase __db;

    public DistributorDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
