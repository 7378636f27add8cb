/*
 * Declares the Room access to rel_user_class_book, where reads are keyed by user, book and
 * company. Because insert uses REPLACE, saving a choice again overwrites a conflicting row instead
 * of failing.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.model.ClassroomProgress;

/**
 * The classroom each user studies a book in (table rel_user_class_book).
 */
@Dao
public interface ClassroomProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ClassroomProgress progress);

    @Query("SELECT * FROM rel_user_class_book WHERE userId = :userId AND bookId = :bookId AND bookCompanyId = :companyId")
    ClassroomProgress get(int userId, int bookId, int companyId);

    /** Forgets every classroom choice for a book whose local data is deleted. */
    @Query("DELETE FROM rel_user_class_book WHERE bookId = :bookId")
    void deleteProgress(int bookId);
}
