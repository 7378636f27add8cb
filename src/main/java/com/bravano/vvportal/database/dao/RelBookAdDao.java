package com.bravano.vvportal.database.dao;

import androidx.room.Dao;

/**
 * Which advertisements belong to which book (table rel_book_ad). No code queries it yet.
 */
@Dao
public interface RelBookAdDao {
}
