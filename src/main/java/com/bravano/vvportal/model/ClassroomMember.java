/*
 * Room entity recording one user–classroom membership under its own generated key. The userId
 * index serves lookups by user, and nothing prevents the same pair being stored twice.
 */
package com.bravano.vvportal.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * That a user is a member of a classroom (table rel_user_class).
 */
@Entity(tableName = "rel_user_class", indices = {@Index("userId")})
public class ClassroomMember {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    public int userId;
    public int classroomId;
}
