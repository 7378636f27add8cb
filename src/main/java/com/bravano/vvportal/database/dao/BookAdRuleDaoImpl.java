/*
 * Keeps the given RoomDatabase but issues no statements, as BookAdRuleDao declares no methods.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.RoomDatabase;

/**
 * Room-style implementation of {@link BookAdRuleDao}, written by hand in the form Room 2.3.0
 * generates.
 */
public final class BookAdRuleDaoImpl implements BookAdRuleDao {
    private final RoomDatabase __db;

    public BookAdRuleDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
