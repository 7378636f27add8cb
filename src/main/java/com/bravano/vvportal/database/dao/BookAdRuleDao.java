package com.bravano.vvportal.database.dao;

import androidx.room.Dao;

/**
 * Whether a book's advertisement may be skipped (table book_ad_rule). No code queries it yet.
 */
@Dao
public interface BookAdRuleDao {
}
