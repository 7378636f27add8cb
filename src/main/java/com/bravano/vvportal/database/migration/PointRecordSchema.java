/*
 * Creates point_record holding a point value per assignment and user, indexed on user_id for
 * per-user lookups.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class PointRecordSchema {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE point_record(assignment_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,point INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl__uid ON point_record(user_id)");
    }
}
