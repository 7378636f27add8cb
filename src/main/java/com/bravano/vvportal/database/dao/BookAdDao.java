package com.bravano.vvportal.database.dao;

import androidx.room.Dao;

/**
 * Book advertisements (table book_ad). No code queries it yet.
 */
@Dao
public interface BookAdDao {
}
