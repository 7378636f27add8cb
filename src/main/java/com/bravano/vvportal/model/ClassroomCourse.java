/*
 * Room entity linking a classroom to a book. Each row gets its own generated _id, and the
 * classroomId index is not unique, so the same book can be stored twice for one classroom.
 */
package com.bravano.vvportal.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A book (course) that belongs to a classroom (table rel_class_book).
 */
@Entity(tableName = "rel_class_book", indices = {@Index("classroomId")})
public class ClassroomCourse {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    public int classroomId;
    public int bookId;
    // Stored in column bookCompanyId, so queries must use that name, not companyId.
    @ColumnInfo(name = "bookCompanyId")
    public int companyId;
}
