/*
 * Declares one Room query that lists every membership row stored for a user id, as ClassroomMember
 * objects.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Query;
import com.bravano.vvportal.model.ClassroomMember;
import java.util.List;

/**
 * The classrooms each user belongs to (table rel_user_class).
 */
@Dao
public interface ClassroomSyncDao {
    @Query("SELECT * FROM rel_user_class WHERE userId = :userId")
    List<ClassroomMember> getByUser(int userId);
}
