/*
 * Holds the CREATE statements for a fresh file; DbConnection runs create once per new file, inside
 * its own transaction. The shared channel tables go first, then this class's list in array order.
 * Each statement is a plain CREATE TABLE, so running create on a file that already has the tables
 * throws and the whole set rolls back.
 */
package com.bravano.vvportal.microlib.database;

import com.bravano.vvportal.database.migration.ChannelCoverTable;
import com.bravano.vvportal.database.migration.ChannelTable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The tables of a micro-library database: the channels of its pages (the same channel tables as
 * the main database) and the tables its DAOs read and write.
 */
final class MicroLibSchema {

    /**
     * A statement added here reaches only files created afterwards, since DbConnection calls
     * create only while the stored version is below 1. A column left out of an insert reads back
     * as 0 or '' rather than null. micro_lib_favorite and micro_lib_history key on user_id plus
     * item_id, so a user holds each item at most once in each. micro_lib_item keys on item_id
     * alone and micro_lib_stat on user_id, one row each. SQLite matches column names without
     * regard to case, so ITEM_id answers to item_id.
     */
    private static final String[] TABLES = {
            // microlib.persistence.PageApiDao
            "CREATE TABLE micro_lib_page_api(page_id INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0,api_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)",
            // microlib.persistence.PageExtendDao
            "CREATE TABLE micro_lib_page_extend(channel_id INTEGER DEFAULT 0,page_id INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0,theme_color TEXT DEFAULT '',color_phone TEXT DEFAULT '',logo TEXT DEFAULT '',nav_icon_color INTEGER DEFAULT 0,bg_color_type INTEGER DEFAULT 0,bg_color TEXT DEFAULT '',history_color TEXT DEFAULT '')",
            // microlib.persistence.ChannelGroupDao, GroupItemDao
            "CREATE TABLE rel_channel_group(channel_id INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,group_id INTEGER DEFAULT 0,group_order INTEGER DEFAULT 0)",
            "CREATE TABLE rel_group_item(group_id INTEGER DEFAULT 0,ITEM_id INTEGER DEFAULT 0,item_order INTEGER DEFAULT 0)",
            // the items (entries) of the library and what users did with them
            "CREATE TABLE micro_lib_item(item_id INTEGER PRIMARY KEY,conf TEXT DEFAULT '',type INTEGER DEFAULT 0,name TEXT DEFAULT '',introduction TEXT DEFAULT '',page_count INTEGER DEFAULT 0,record_count INTEGER DEFAULT 0,img_width INTEGER DEFAULT 0,img_height INTEGER DEFAULT 0,min_rank_a INTEGER DEFAULT 0,min_rank_b INTEGER DEFAULT 0,rank_amending INTEGER DEFAULT 0,free_end_index INTEGER DEFAULT 0,status INTEGER DEFAULT 0,origin_end_index INTEGER DEFAULT 0,story_view_mode INTEGER DEFAULT 0,cover_url TEXT DEFAULT '',category_code TEXT DEFAULT '',group_id INTEGER DEFAULT 0)",
            "CREATE TABLE micro_lib_favorite(user_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0,PRIMARY KEY(user_id,item_id))",
            "CREATE TABLE micro_lib_history(user_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0,PRIMARY KEY(user_id,item_id))",
            "CREATE TABLE micro_lib_search_history(id INTEGER PRIMARY KEY AUTOINCREMENT,keyword TEXT DEFAULT '',count INTEGER DEFAULT 0,time INTEGER DEFAULT 0,lib_id INTEGER DEFAULT 0,cate_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0)",
            // microlib.persistence.PageContentDao: what a channel and a group show beyond their rows
            // (search components, category; title, cover, introduction), as the server's JSON record
            "CREATE TABLE micro_lib_channel_conf(channel_id INTEGER PRIMARY KEY,conf TEXT DEFAULT '')",
            "CREATE TABLE micro_lib_group(group_id INTEGER PRIMARY KEY,conf TEXT DEFAULT '')",
            "CREATE TABLE micro_lib_stat(user_id INTEGER PRIMARY KEY,last_time INTEGER DEFAULT 0,total_count_a INTEGER DEFAULT 0,total_count_b INTEGER DEFAULT 0,daily_count_a INTEGER DEFAULT 0,daily_count_b INTEGER DEFAULT 0,daily_time_a INTEGER DEFAULT 0,daily_time_b INTEGER DEFAULT 0)",
    };

    private MicroLibSchema() {
    }

    static void create(SQLiteDatabase db) {
        // These two come from the main database's table classes, so a change there also changes
        // every new micro-library file.
        ChannelTable.createTables(db);
        ChannelCoverTable.createTables(db);
        for (String sql : TABLES) {
            // execSQL runs one statement per call, which is why each table is its own array entry.
            db.execSQL(sql);
        }
    }
}
