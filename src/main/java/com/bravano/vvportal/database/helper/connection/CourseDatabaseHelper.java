/*
 * Defines the course database schema as one array of CREATE statements. onCreate runs that array
 * on a new file. createMissingTables runs the same statements with IF NOT EXISTS, so tables
 * already there keep their rows and only absent ones are made. With the version still 1,
 * SQLiteOpenHelper never calls onUpgrade. A new table therefore goes into DAO_TABLES, and an
 * existing file gets it only when createMissingTables is run against it.
 */
package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the course database (file vvportal_course.db): the reading records, notes, bookmarks,
 * catalogs and lesson states of the downloaded books and courses.
 */
public class CourseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so other classes in this package can name the file.
     */
    static final String DATABASE_NAME = "vvportal_course.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, and a raised number makes it call onUpgrade on existing files.
     */
    private static final int DATABASE_VERSION = 1;

    /** The tables of the course database, read and written by the DAOs. */
    private static final String[] DAO_TABLES = {
            // database.dao.course.BookDatabaseManager: the files and layout of each downloaded book
            "CREATE TABLE book_info(book_id INTEGER PRIMARY KEY,book_type INTEGER DEFAULT 0,book_no INTEGER DEFAULT 0,category_id INTEGER DEFAULT 0,book_path TEXT DEFAULT '',file_name TEXT DEFAULT '',epub_file_name TEXT DEFAULT '',alternate_file_name TEXT DEFAULT '',base_url TEXT DEFAULT '',page_count INTEGER DEFAULT 0,page_total INTEGER DEFAULT 0,start_page INTEGER DEFAULT 0,start_offset REAL DEFAULT 0,reflow_flag INTEGER DEFAULT 0,fixed_layout_flag INTEGER DEFAULT 0,fixed_flag INTEGER DEFAULT 0,cover_flag INTEGER DEFAULT 0,left_right_flag INTEGER DEFAULT 0,up_down_flag INTEGER DEFAULT 0,last_layout INTEGER DEFAULT 0,page_layout_a INTEGER DEFAULT 0,page_layout_b INTEGER DEFAULT 0,extra_pages INTEGER DEFAULT 0,font_size_level INTEGER DEFAULT 0)",
            // reading progress per book item
            "CREATE TABLE book_record(book_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,book_type INTEGER DEFAULT 0,is_classroom INTEGER DEFAULT 0,progress REAL DEFAULT 0,lesson_title TEXT DEFAULT '',book_update INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0,PRIMARY KEY(book_id,item_id,book_type,is_classroom))",
            "CREATE TABLE book_page_state(book_id INTEGER DEFAULT 0,page_id INTEGER DEFAULT 0,status INTEGER DEFAULT 0,PRIMARY KEY(book_id,page_id))",
            "CREATE TABLE lesson_state(book_id INTEGER DEFAULT 0,lesson_id INTEGER DEFAULT 0,status INTEGER DEFAULT 0,PRIMARY KEY(book_id,lesson_id))",
            "CREATE TABLE lesson_file(book_id INTEGER DEFAULT 0,media_id INTEGER DEFAULT 0,status INTEGER DEFAULT 0,PRIMARY KEY(book_id,media_id))",
            // epub bookmarks and notes
            "CREATE TABLE epub_bookmark(book_id INTEGER DEFAULT 0,category_id INTEGER DEFAULT 0,chapter_id INTEGER DEFAULT 0,position INTEGER DEFAULT 0,tag TEXT DEFAULT '',single_type INTEGER DEFAULT 0,time INTEGER DEFAULT 0,PRIMARY KEY(book_id,chapter_id,position))",
            "CREATE TABLE epub_note(book_id INTEGER DEFAULT 0,category_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,chapter_id INTEGER DEFAULT 0,chapter_name TEXT DEFAULT '',note_id INTEGER DEFAULT 0,alt_tag TEXT DEFAULT '',start_pos INTEGER DEFAULT 0,end_pos INTEGER DEFAULT 0,text TEXT DEFAULT '',note TEXT DEFAULT '',kind INTEGER DEFAULT 0,color TEXT DEFAULT '',time TEXT DEFAULT '',PRIMARY KEY(book_id,chapter_id,alt_tag))",
            // page bookmarks and highlights of page books
            "CREATE TABLE page_bookmark(book_id INTEGER DEFAULT 0,page_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0,PRIMARY KEY(book_id,page_id))",
            "CREATE TABLE page_highlight(book_id INTEGER DEFAULT 0,page_id INTEGER DEFAULT 0,data TEXT DEFAULT '',PRIMARY KEY(book_id,page_id))",
            "CREATE TABLE book_catalog(book_id INTEGER DEFAULT 0,chapter_id INTEGER DEFAULT 0,anchor TEXT DEFAULT '',item_order INTEGER DEFAULT 0)",
            "CREATE TABLE page_media(book_id INTEGER DEFAULT 0,page_id INTEGER DEFAULT 0,media_id INTEGER DEFAULT 0)",
            "CREATE TABLE user_state(book_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,state_key TEXT DEFAULT '',state_value TEXT DEFAULT '',PRIMARY KEY(book_id,user_id,state_key))",
            // configuration documents by type (2: the reader fonts)
            "CREATE TABLE app_config(config_type INTEGER PRIMARY KEY,config_json TEXT DEFAULT '')",
            // courses and their media items
            "CREATE TABLE course_info(book_id INTEGER DEFAULT 0,course_type INTEGER DEFAULT 0,title TEXT DEFAULT '',identifier TEXT DEFAULT '',company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',cover_url TEXT DEFAULT '',trial_count INTEGER DEFAULT 0,PRIMARY KEY(book_id,course_type))",
            "CREATE TABLE course_media(book_id INTEGER DEFAULT 0,chapter_id INTEGER DEFAULT 0,media_id INTEGER DEFAULT 0,lesson_id INTEGER DEFAULT 0,lesson_no INTEGER DEFAULT 0,media_type INTEGER DEFAULT 0,title TEXT DEFAULT '',file_path TEXT DEFAULT '',duration INTEGER DEFAULT 0,charge_type INTEGER DEFAULT 0,encrypted INTEGER DEFAULT 0,item_order INTEGER DEFAULT 0)",
            "CREATE TABLE course_content(book_id INTEGER DEFAULT 0,content_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,title TEXT DEFAULT '',content TEXT DEFAULT '',item_order INTEGER DEFAULT 0)",
            "CREATE TABLE media_file(book_id INTEGER DEFAULT 0,media_id INTEGER DEFAULT 0,file_path TEXT DEFAULT '',PRIMARY KEY(book_id,media_id))",
            // viewer.questionbank.data.store.QuestionBankRepository and QuestionResultStore
            "CREATE TABLE question_bank(book_id INTEGER DEFAULT 0,question_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,correct_answer TEXT DEFAULT '',item_order INTEGER DEFAULT 0)",
            "CREATE TABLE question_result(book_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,question_id INTEGER DEFAULT 0,answer TEXT DEFAULT '',PRIMARY KEY(book_id,user_id,question_id))",
    };

    public CourseDatabaseHelper(Context context) {
        // The null factory makes the database use the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each statement in array order, inside the transaction SQLiteOpenHelper opens for
        // onCreate; if any statement fails, none of the tables stay and the next open tries again.
        for (String sql : DAO_TABLES) {
            db.execSQL(sql);
        }
    }

    /** Creates the tables of this version that an existing file does not have yet. */
    public static void createMissingTables(SQLiteDatabase db) {
        for (String sql : DAO_TABLES) {
            // replaceFirst takes a regular expression, but "CREATE TABLE " has no special
            // characters and so matches literally. Since every entry starts with it, each one
            // becomes CREATE TABLE IF NOT EXISTS. A table that already exists with fewer columns
            // is left as it is, and no columns are added to it.
            db.execSQL(sql.replaceFirst("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first version of this file; there is nothing to upgrade from yet.
    }
}
