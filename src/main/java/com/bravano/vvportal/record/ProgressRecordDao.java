/*
 * Declares MediaRecord storage operations: batch upsert, insert and update, reads of unsent
 * records, reads for a user across a list or set of ids, a latest-record lookup, and a clear keyed
 * by uid, pid and cid.
 */
package com.bravano.vvportal.record;

import java.util.List;
import java.util.Set;

public interface ProgressRecordDao {

    void upsertRecords(List<MediaRecord> records);

    void insert(MediaRecord... records);

    void updateRecords(List<MediaRecord> records);

    List<MediaRecord> getUnsentRecords();

    List<MediaRecord> getRecordsByBookIds(int uid, List<Integer> pids);

    List<MediaRecord> getRecordsByBookIdSet(int uid, Set<Integer> pids);

    MediaRecord getLatestRecord(int uid, int pid);

    void clearRecords(int uid, int pid, int cid);
}
