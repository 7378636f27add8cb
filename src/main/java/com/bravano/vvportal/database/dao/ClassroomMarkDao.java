/*
 * Declares one Room query that returns the template ids stored for a book and classroom pair, in
 * the table's _id order.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Query;
import java.util.List;

/**
 * Which expand templates a course shows in a classroom (table rel_course_expand_template).
 */
@Dao
public interface ClassroomMarkDao {
    @Query("SELECT templateId FROM rel_course_expand_template WHERE bookId = :bookId AND classroomId = :classroomId ORDER BY _id")
    List<Integer> findIds(int bookId, int classroomId);
}
