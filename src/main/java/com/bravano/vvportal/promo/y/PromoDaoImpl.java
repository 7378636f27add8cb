/*
 * Keeps the database handle that PromoDao's queries would run on; it defines no queries of its
 * own.
 */
package com.bravano.vvportal.promo.y;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link PromoDao}, written by hand in the form Room 2.3.0 generates.
 */
public final class PromoDaoImpl implements PromoDao {
    private final RoomDatabase __db;

    public PromoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
