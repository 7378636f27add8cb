/*
 * Room entity keyed on user, book and book company together, so each user has at most one
 * classroom row per book. Storing another classroom for the same key needs a replace or an update,
 * not a plain insert.
 */
package com.bravano.vvportal.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The classroom in which a user studies a book (table rel_user_class_book).
 */
@Entity(tableName = "rel_user_class_book", primaryKeys = {"userId", "bookId", "bookCompanyId"})
public class ClassroomProgress {

    public int userId;
    public int bookId;
    @ColumnInfo(name = "bookCompanyId")
    public int companyId;
    public int classroomId;

    public ClassroomProgress() {
    }

    public ClassroomProgress(int userId, int bookId, int companyId, int classroomId) {
        this.userId = userId;
        this.bookId = bookId;
        this.companyId = companyId;
        this.classroomId = classroomId;
    }
}
