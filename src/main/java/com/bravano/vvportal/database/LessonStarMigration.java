/*
 * Holds one Room migration from schema version 1 to 2 that adds the lesson_star, exam_collect and
 * course_api_time tables. Each table is keyed by a composite primary key and is created only if
 * absent.
 */
package com.bravano.vvportal.database;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class LessonStarMigration {

    /**
     * Room runs migrate once when it opens a version 1 file for a database that registers this
     * step.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS lesson_star(bookId INTEGER NOT NULL, userId INTEGER NOT NULL,"
                    + " examId INTEGER NOT NULL, libId INTEGER NOT NULL, lessonId INTEGER NOT NULL,"
                    + " starCount INTEGER NOT NULL, PRIMARY KEY(bookId, userId, examId, libId, lessonId))");

            database.execSQL("CREATE TABLE IF NOT EXISTS exam_collect(bookId INTEGER NOT NULL, userId INTEGER NOT NULL,"
                    + " card INTEGER NOT NULL, test INTEGER NOT NULL, wrongTest INTEGER NOT NULL,"
                    + " testUrl TEXT, errUrl TEXT, PRIMARY KEY(bookId, userId))");

            database.execSQL("CREATE TABLE IF NOT EXISTS course_api_time(apiId INTEGER NOT NULL, reqTime INTEGER NOT NULL,"
                    + " userId INTEGER NOT NULL, bookId INTEGER NOT NULL, PRIMARY KEY(userId, bookId, apiId))");
        }
    };
}
