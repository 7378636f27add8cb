/*
 * Builds the main database schema when the file is first created. Each schema class under
 * database/migration writes its own tables, and ApiRequestSchema also writes its default rows. The
 * DAO_TABLES statements then run, in array order. It all happens in onCreate, so it runs once per
 * file. With the version still 1, onUpgrade is never called and no step here changes a file that
 * already exists.
 */
package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.migration.AlipaySchema;
import com.bravano.vvportal.database.migration.ApiRequestSchema;
import com.bravano.vvportal.database.migration.AppAdSchema;
import com.bravano.vvportal.database.migration.AppSchema;
import com.bravano.vvportal.database.migration.CategoryChildTable;
import com.bravano.vvportal.database.migration.CategoryNewTable;
import com.bravano.vvportal.database.migration.ChannelCoverTable;
import com.bravano.vvportal.database.migration.ChannelTable;
import com.bravano.vvportal.database.migration.ClientSettingTable;
import com.bravano.vvportal.database.migration.DeviceTable;
import com.bravano.vvportal.database.migration.GrowthRecordTable;
import com.bravano.vvportal.database.migration.MemberTable;
import com.bravano.vvportal.database.migration.MenuListTable;
import com.bravano.vvportal.database.migration.MessageTable;
import com.bravano.vvportal.database.migration.NewsPraiseTable;
import com.bravano.vvportal.database.migration.PageColumnSchema;
import com.bravano.vvportal.database.migration.PeriodGoodsSchema;
import com.bravano.vvportal.database.migration.PointRecordSchema;
import com.bravano.vvportal.database.migration.RelWebUrlBookSchema;
import com.bravano.vvportal.database.migration.RelWebUrlSeriesSchema;

/**
 * Opens the app's main database (file vvportal.db). A new file gets the current form of every
 * table of database/migration, plus the tables that only the DAOs' own SQL names (below).
 */
public class MainDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so other classes in this package can name the file.
     */
    static final String DATABASE_NAME = "vvportal.db";
    /**
     * The version SQLiteOpenHelper compares with the stored one; as long as it stays 1, onCreate
     * runs on new files only and onUpgrade never runs.
     */
    private static final int DATABASE_VERSION = 1;

    /** Tables that no schema class creates, read and written by the DAOs. */
    private static final String[] DAO_TABLES = {
            // promo.dao.RebateCashDao, RebateCheckoutDao, RebateIncomeDao
            "CREATE TABLE rebate_cash(user_id INTEGER DEFAULT 0,this_month REAL DEFAULT 0,cash_total REAL DEFAULT 0,rebate_total REAL DEFAULT 0,remainder REAL DEFAULT 0)",
            "CREATE TABLE rebate_data_checkout(user_id INTEGER DEFAULT 0,item_buy_time INTEGER DEFAULT 0,price REAL DEFAULT 0)",
            "CREATE TABLE rebate_data_income(user_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,item_identify TEXT DEFAULT '',item_company_id INTEGER DEFAULT 0,item_company_identify TEXT DEFAULT '',item_name TEXT DEFAULT '',item_cover TEXT DEFAULT '',item_type INTEGER DEFAULT 0,item_book_type INTEGER DEFAULT 0,item_buy_time INTEGER DEFAULT 0,buyer_name TEXT DEFAULT '',price REAL DEFAULT 0)",
            // database.dao.point.PointRecordDao
            "CREATE TABLE point_progress(assignment_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,start_time INTEGER DEFAULT 0,times INTEGER DEFAULT 0,duration INTEGER DEFAULT 0,completed_units INTEGER DEFAULT 0,points INTEGER DEFAULT 0,PRIMARY KEY(assignment_id,user_id))",
            // database.dao.record.BookDao, BookDao2; database.dao.book.BookDao
            "CREATE TABLE open_record(user_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,mod_time INTEGER DEFAULT 0)",
            "CREATE TABLE search_record(keyword TEXT PRIMARY KEY,search_time INTEGER DEFAULT 0)",
            "CREATE TABLE shelf_item(item_id INTEGER PRIMARY KEY,time INTEGER DEFAULT 0,owner_id INTEGER DEFAULT 0,enabled INTEGER DEFAULT 0)",
            // database.dao.visit.RecentVisitDao
            "CREATE TABLE recent_visit(user_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0,visit_time INTEGER DEFAULT 0)",
            // database.dao.baby.BabyInfoQuery
            "CREATE TABLE baby_info(user_id INTEGER PRIMARY KEY,baby_id INTEGER DEFAULT 0,stage INTEGER DEFAULT 0,due_date INTEGER DEFAULT 0,week_of_pregnancy INTEGER DEFAULT -1,gender INTEGER DEFAULT 0,birth_time INTEGER DEFAULT -1,name TEXT DEFAULT '',note TEXT DEFAULT '',tag_ids TEXT DEFAULT '')",
            // database.dao.book.BookDao, BookshelfDao, PurchaseDao
            "CREATE TABLE book(book_id INTEGER PRIMARY KEY,book_type INTEGER DEFAULT 0,identifier TEXT DEFAULT '',company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',name TEXT DEFAULT '',cover TEXT DEFAULT '',description TEXT DEFAULT '',author TEXT DEFAULT '',publisher TEXT DEFAULT '',summary TEXT DEFAULT '',charge_type INTEGER DEFAULT 0,pay_type INTEGER DEFAULT 0,price REAL DEFAULT 0,sale_price REAL DEFAULT 0,page_count INTEGER DEFAULT 0,total_pages INTEGER DEFAULT 0,file_size INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0,parent_id INTEGER DEFAULT 0,cate_id INTEGER DEFAULT 0,catalog_id INTEGER DEFAULT 0,chapter_id INTEGER DEFAULT 0,source_type INTEGER DEFAULT 0,book_mode INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0,is_trial INTEGER DEFAULT 0,trial_count INTEGER DEFAULT 0,trial_url TEXT DEFAULT '',detail_first INTEGER DEFAULT 0,share_state INTEGER DEFAULT 0,period_goods TEXT DEFAULT '')",
            "CREATE TABLE chapter(chapter_id INTEGER PRIMARY KEY,channel_id INTEGER DEFAULT 0,item_order INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,title TEXT DEFAULT '',name TEXT DEFAULT '',cover TEXT DEFAULT '',url TEXT DEFAULT '',label TEXT DEFAULT '',identifier TEXT DEFAULT '',company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',series_id INTEGER DEFAULT 0,series_type INTEGER DEFAULT 0,target_id INTEGER DEFAULT 0,target_type INTEGER DEFAULT 0,target_identifier TEXT DEFAULT '',target_owner_id INTEGER DEFAULT 0,state INTEGER DEFAULT 0,page_index INTEGER DEFAULT 0,charge_type INTEGER DEFAULT 0,pay_type INTEGER DEFAULT 0,price REAL DEFAULT 0,description TEXT DEFAULT '')",
            "CREATE INDEX tbl_chapter_channel ON chapter(channel_id,item_order)",
            "CREATE TABLE rel_chapter_book(chapter_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,book_order INTEGER DEFAULT 0)",
            "CREATE TABLE chapter_item(chapter_id INTEGER DEFAULT 0,item_order INTEGER DEFAULT 0,id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,name TEXT DEFAULT '',title TEXT DEFAULT '',description TEXT DEFAULT '',author TEXT DEFAULT '',url TEXT DEFAULT '',cover_url TEXT DEFAULT '',duration TEXT DEFAULT '',publish_time INTEGER DEFAULT 0,layout_type INTEGER DEFAULT 0,up_count INTEGER DEFAULT 0,comment_count INTEGER DEFAULT 0,share_count INTEGER DEFAULT 0)",
            "CREATE TABLE download_info(book_id INTEGER PRIMARY KEY,user_id INTEGER DEFAULT 0,status INTEGER DEFAULT 0,path TEXT DEFAULT '',size INTEGER DEFAULT 0,url TEXT DEFAULT '',md5 TEXT DEFAULT '',progress INTEGER DEFAULT 0,retries INTEGER DEFAULT 0,joined INTEGER DEFAULT 0)",
            "CREATE TABLE search_keyword(keyword TEXT PRIMARY KEY,item_order INTEGER DEFAULT 0)",
            // microlib.persistence.dao.BookExtendDao, microlib.database.dao.MicroLibDao
            "CREATE TABLE book_extend(book_id INTEGER PRIMARY KEY,time_limit INTEGER DEFAULT 0,count_limit INTEGER DEFAULT 0,duration_days INTEGER DEFAULT 0,start_time INTEGER DEFAULT 0,end_time INTEGER DEFAULT 0,limit_a INTEGER DEFAULT 0,limit_b INTEGER DEFAULT 0,personal INTEGER DEFAULT 0,adv_search INTEGER DEFAULT 0)",
            "CREATE TABLE micro_lib_cate(lib_id INTEGER DEFAULT 0,cate_id INTEGER DEFAULT 0,parent_id INTEGER DEFAULT 0,name TEXT DEFAULT '',link_id INTEGER DEFAULT 0,default_flag INTEGER DEFAULT 0,member_id INTEGER DEFAULT 0,item_order INTEGER DEFAULT 0)",
    };

    public MainDatabaseHelper(Context context) {
        // The null factory makes the database use the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside one transaction: an exception from any step below
        // rolls back every table made so far, and the version stays unset, so the next open starts
        // over.
        AlipaySchema.create(db);
        ApiRequestSchema.create(db);
        // Called only on a new file, so the rows it writes are not written a second time on later
        // opens.
        ApiRequestSchema.insertDefaultRows(db);
        AppAdSchema.create(db);
        AppSchema.create(db);
        CategoryChildTable.createCategoryChildTable(db);
        CategoryNewTable.createCategoryTable(db);
        ChannelCoverTable.createTables(db);
        ChannelTable.createTables(db);
        ClientSettingTable.createClientSettingTable(db);
        DeviceTable.createDeviceTable(db);
        GrowthRecordTable.createGrowthRecordTable(db);
        MemberTable.createMemberTable(db);
        MenuListTable.createMenuListTable(db);
        MessageTable.createMessageTable(db);
        NewsPraiseTable.createNewsPraiseTable(db);
        PageColumnSchema.create(db);
        PeriodGoodsSchema.create(db);
        PointRecordSchema.create(db);
        RelWebUrlBookSchema.create(db);
        RelWebUrlSeriesSchema.create(db);
        // The DAO statements have no IF NOT EXISTS, so a table that a schema class above already
        // made would fail here and roll back the whole of onCreate; their names must not overlap.
        // Within the array, the CREATE INDEX on chapter has to follow the CREATE TABLE of chapter.
        // That index leads with channel_id, which SeriesDao filters chapters by.
        for (String sql : DAO_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first version of this file; there is nothing to upgrade from yet.
    }
}
