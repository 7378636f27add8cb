/*
 * Declares one Room query that maps every classroom_data row whose groupId is in the given list
 * onto a ClassroomInfo.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Query;
import com.bravano.vvportal.model.ClassroomInfo;
import java.util.List;

/**
 * The classrooms the user joined (table classroom_data).
 */
@Dao
public interface ClassroomNoteDao {
    @Query("SELECT * FROM classroom_data WHERE groupId IN (:ids)")
    List<ClassroomInfo> getByIds(List<Integer> ids);
}
