package com.bravano.vvportal.database.dao;

import androidx.room.Dao;

/**
 * The books of the classrooms (table classroom_book). No code queries it yet.
 */
@Dao
public interface ClassroomQuizDao {
}
