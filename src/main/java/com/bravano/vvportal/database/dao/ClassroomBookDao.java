/*
 * Room DAO with one read: every rel_class_book row of a classroom, as ClassroomCourse objects.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Query;
import com.bravano.vvportal.model.ClassroomCourse;
import java.util.List;

/**
 * The books (courses) of each classroom (table rel_class_book).
 */
@Dao
public interface ClassroomBookDao {
    @Query("SELECT * FROM rel_class_book WHERE classroomId = :classroomId")
    List<ClassroomCourse> getByClassroom(int classroomId);
}
