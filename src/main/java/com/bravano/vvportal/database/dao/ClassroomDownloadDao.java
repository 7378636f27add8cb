/*
 * Room DAO that fetches the course_expand_template rows whose templateId is in a given list, as
 * ListEntry objects.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Query;
import com.bravano.vvportal.classroom.ListEntry;
import java.util.List;

/**
 * The expand templates of the courses (table course_expand_template).
 */
@Dao
public interface ClassroomDownloadDao {
    @Query("SELECT * FROM course_expand_template WHERE templateId IN (:templateIds)")
    List<ListEntry> findByIds(List<Integer> templateIds);
}
