/*
 * Declares storage operations on MaterialRecord rows: a position lookup, single, batch and
 * per-lesson fetches, inserts, batch updates, and two record counts keyed by user, book and
 * optionally lesson.
 */
package com.bravano.vvportal.record;

import java.util.List;

public interface MaterialRecordDao {
    double getMaterialPosition(int userId, int lessonId);

    MaterialRecord getRecord(int userId, int bookId, int lessonId);

    List<MaterialRecord> getAll();

    List<MaterialRecord> getRecords(int userId, List<Integer> lessons);

    void insertAll(List<MaterialRecord> records);

    void insert(MaterialRecord... records);

    int countRecords(int userId, int bookId, int lessonId);

    void update(List<MaterialRecord> records);

    int countRecords(int userId, int bookId);
}
