/*
 * Opens the statistics SQLite database through Room's open helper and keeps it in step with one
 * fixed schema of eighteen tables. createOpenHelper wraps a RoomOpenHelper.Delegate that can
 * create, drop and validate those tables, and forwards lifecycle events to any registered
 * callbacks. onOpen stores the live handle and starts the invalidation tracker, whose table list
 * comes from createInvalidationTracker. clearAllTables empties every table in one transaction and
 * then compacts the file. Eighteen getters each build one DAO implementation lazily over this same
 * instance, so every DAO shares one connection pool and one tracker.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.statistic.dao.AddShelfDao;
import com.bravano.vvportal.statistic.dao.AddShelfDaoImpl;
import com.bravano.vvportal.statistic.dao.ApiDao;
import com.bravano.vvportal.statistic.dao.ApiDaoImpl;
import com.bravano.vvportal.statistic.dao.BookmarkDao;
import com.bravano.vvportal.statistic.dao.BookmarkDaoImpl;
import com.bravano.vvportal.statistic.dao.ClickAudioDao;
import com.bravano.vvportal.statistic.dao.ClickAudioDaoImpl;
import com.bravano.vvportal.statistic.dao.ClickLinkDao;
import com.bravano.vvportal.statistic.dao.ClickLinkDao2;
import com.bravano.vvportal.statistic.dao.ClickLinkDaoImpl;
import com.bravano.vvportal.statistic.dao.ClickVideoDaoImpl;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDao;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDao2;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDaoImpl;
import com.bravano.vvportal.statistic.dao.FlowDownloadDaoImpl;
import com.bravano.vvportal.statistic.dao.FlowLogDao;
import com.bravano.vvportal.statistic.dao.LessonClickDaoImpl;
import com.bravano.vvportal.statistic.dao.LessonStatisticDao;
import com.bravano.vvportal.statistic.dao.LessonStudyDao;
import com.bravano.vvportal.statistic.dao.LessonStudyDaoImpl;
import com.bravano.vvportal.statistic.dao.LibSearchDao;
import com.bravano.vvportal.statistic.dao.MicroLibSearchDao;
import com.bravano.vvportal.statistic.dao.MicroLibSearchDaoImpl;
import com.bravano.vvportal.statistic.dao.OpenCloseBookDao;
import com.bravano.vvportal.statistic.dao.OpenCloseBookDaoImpl;
import com.bravano.vvportal.statistic.dao.SetTokenDao;
import com.bravano.vvportal.statistic.dao.SetTokenDao2;
import com.bravano.vvportal.statistic.dao.SetTokenDaoImpl;
import com.bravano.vvportal.statistic.dao.ShareDao;
import com.bravano.vvportal.statistic.dao.ShareDaoImpl;
import com.bravano.vvportal.statistic.dao.StatisticPaymentDao;
import com.bravano.vvportal.statistic.dao.ViewDetailDaoImpl;
import com.bravano.vvportal.statistic.dao.ViewPageDaoImpl;
import com.bravano.vvportal.statistic.dao.ViewerStudyDaoImpl;
import com.bravano.vvportal.statistic.dao.WakeSleepDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of StatisticDatabase that supplies the open helper, the invalidation tracker,
 * the bulk-clear routine and the DAO getters it declares. A table added to the schema has to
 * appear in each of these places: createAllTables, dropAllTables, onValidateSchema, clearAllTables
 * and the invalidation tracker's table list. If it is missing from one of them, that path silently
 * ignores the table or rejects the schema.
 */
public final class StatisticDatabase_Impl extends StatisticDatabase {

    /**
     * Cache for getBehaviorDao. It is null until the first call, then holds one ApiDaoImpl for the
     * life of this database. volatile lets the unlocked first read in the getter see an instance
     * that is fully constructed.
     */
    private volatile ApiDao apiDao;
    /**
     * Cache for getFeedbackDao. It holds the ViewerStudyDaoImpl created on first use and is typed
     * as SetTokenDao2, the interface that getter returns.
     */
    private volatile SetTokenDao2 viewerStudyDao;
    /**
     * Cache for getEventDao. It holds one AddShelfDaoImpl, set at most once under the database's
     * monitor.
     */
    private volatile AddShelfDao addShelfDao;
    /**
     * Cache for getSessionDao. It holds one SetTokenDaoImpl. After the first assignment it is
     * never reset, so callers always get the same DAO object.
     */
    private volatile SetTokenDao setTokenDao;
    /**
     * Cache for getPageDao. It holds one BookmarkDaoImpl, published through this volatile field so
     * the double-checked read is sound.
     */
    private volatile BookmarkDao bookmarkDao;
    /**
     * Cache for getLoginDao. It holds one ClickAudioDaoImpl created lazily on first request.
     */
    private volatile ClickAudioDao clickAudioDao;
    /**
     * Cache for getDeviceDao. It holds one ClickLinkDaoImpl, created inside the synchronized block
     * when still null.
     */
    private volatile ClickLinkDao clickLinkDao;
    /**
     * Cache for getNetworkDao. It holds one ClickVideoDaoImpl exposed as ClickLinkDao2, the return
     * type that getter declares.
     */
    private volatile ClickLinkDao2 clickVideoDao;
    /**
     * Cache for getSearchDao. It holds one FirstWakeSleepDaoImpl bound to this database.
     */
    private volatile FirstWakeSleepDao firstWakeSleepDao;
    /**
     * Cache for getVideoDao. It holds one FlowDownloadDaoImpl exposed as FirstWakeSleepDao2.
     */
    private volatile FirstWakeSleepDao2 flowDownloadDao;
    /**
     * Cache for getReadDao. It holds one ShareDaoImpl exposed as LibSearchDao.
     */
    private volatile LibSearchDao shareDao;
    /**
     * Cache for getCourseDao. It holds one MicroLibSearchDaoImpl, built on the first call and
     * reused after that.
     */
    private volatile MicroLibSearchDao microLibSearchDao;
    /**
     * Cache for getDownloadDao. It holds one LessonClickDaoImpl exposed as FlowLogDao.
     */
    private volatile FlowLogDao lessonClickDao;
    /**
     * Cache for getShareDao. It holds one ViewDetailDaoImpl exposed as OpenCloseBookDao.
     */
    private volatile OpenCloseBookDao viewDetailDao;
    /**
     * Cache for getExamDao. It holds one OpenCloseBookDaoImpl exposed as LessonStatisticDao.
     */
    private volatile LessonStatisticDao openCloseBookDao;
    /**
     * Cache for getBookDao. It holds one LessonStudyDaoImpl created on demand.
     */
    private volatile LessonStudyDao lessonStudyDao;
    /**
     * Cache for getNoticeDao. It holds one ViewPageDaoImpl exposed as ShareDao.
     */
    private volatile ShareDao viewPageDao;
    /**
     * Cache for getPaymentDao. It holds one WakeSleepDaoImpl exposed as StatisticPaymentDao.
     */
    private volatile StatisticPaymentDao wakeSleepDao;

    /**
     * Called by the RoomDatabase base class during initialisation with the builder's
     * configuration. It returns the helper through which every connection is opened, so the schema
     * logic in the delegate below runs whenever the file is created, upgraded or opened.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 4 passed to the delegate is the schema version the open helper compares with the
        // file's stored version; a lower stored version triggers the configured migrations or a
        // destructive rebuild. The two strings closing this call are the identity hash that
        // createAllTables also writes into room_master_table, and a second hash the helper also
        // accepts on open. If the stored hash matches neither, opening fails instead of running
        // against an unknown schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            // Runs only when the file is new, so a fresh database gets exactly this schema. Every
            // statement uses IF NOT EXISTS, so a repeated run leaves existing tables and rows
            // untouched instead of failing.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Seventeen of the eighteen tables, every one except api, start with the same six
                // columns: an AUTOINCREMENT _id, nullable openAppId and oldVerName text, and
                // non-null userId, userType and actTime integers. Because of AUTOINCREMENT, SQLite
                // never reuses an _id, even after rows are deleted. In add_shelf the target
                // columns are NOT NULL integers, unlike the text versions in lesson_click.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `add_shelf` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL)");
                // Every table except api gets two non-unique indexes, one on userId and one on
                // actTime. They speed up per-user lookups and time-range reads, and because they
                // are non-unique, duplicate values are allowed. onValidateSchema expects exactly
                // these index names, so renaming one here without also changing it there makes
                // validation fail.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_add_shelf_userId` ON `add_shelf` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_add_shelf_actTime` ON `add_shelf` (`actTime`)");
                // The bookmark row carries a book position (bookId, bookViewNo, pageNo) plus an
                // integer status. All of these columns are NOT NULL, so an insert has to supply
                // each value or rely on the entity's primitive defaults.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmark_userId` ON `bookmark` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmark_actTime` ON `bookmark` (`actTime`)");
                // click_audio and click_video share an identical column layout: book position plus
                // mediaId and itemType. They are still separate tables with separate indexes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `click_audio` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_click_audio_userId` ON `click_audio` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_click_audio_actTime` ON `click_audio` (`actTime`)");
                // click_link has the same book-position columns as bookmark, with linkId in place
                // of status.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `click_link` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `linkId` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_click_link_userId` ON `click_link` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_click_link_actTime` ON `click_link` (`actTime`)");
                // Same twelve columns as click_audio; only the table and index names differ.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `click_video` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_click_video_userId` ON `click_video` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_click_video_actTime` ON `click_video` (`actTime`)");
                // first_wake_sleep and wake_sleep have the same seven columns: the shared six plus
                // a non-null openOrClose integer.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `first_wake_sleep` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_first_wake_sleep_userId` ON `first_wake_sleep` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_first_wake_sleep_actTime` ON `first_wake_sleep` (`actTime`)");
                // flow_download has the most file-specific columns: bookFileType, bookFileSize,
                // bookMediaId, bookItemType and flowLogType. All are NOT NULL integers, giving
                // thirteen columns in total.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `flow_download` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookFileType` INTEGER NOT NULL, `bookFileSize` INTEGER NOT NULL, `bookMediaId` INTEGER NOT NULL, `bookItemType` INTEGER NOT NULL, `flowLogType` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_flow_download_userId` ON `flow_download` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_flow_download_actTime` ON `flow_download` (`actTime`)");
                // Unlike most tables, lesson_click stores targetCompanyId, targetType, targetId
                // and the content and catalog identifiers as nullable TEXT. Only the shared
                // columns and tct are non-null here, so a missing identifier is stored as NULL
                // rather than rejected.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_click` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `contentType` TEXT, `contentId` TEXT, `subContentType` TEXT, `subContentId` TEXT, `catalogId` TEXT, `tct` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lesson_click_userId` ON `lesson_click` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lesson_click_actTime` ON `lesson_click` (`actTime`)");
                // lesson_study also keeps its identifiers, including bookViewNo, as nullable TEXT,
                // although bookViewNo is an INTEGER NOT NULL in bookmark, share and view_page.
                // Sixteen columns, the widest table apart from micro_lib_search.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_study` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `bookViewNo` TEXT, `ct` TEXT, `ci` TEXT, `st` TEXT, `sci` TEXT, `tid` TEXT, `tct` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lesson_study_userId` ON `lesson_study` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lesson_study_actTime` ON `lesson_study` (`actTime`)");
                // open_close_book uses actionPageNo rather than pageNo, and adds isPurchase and
                // openOrClose flags as integers. Fifteen columns, all non-null apart from the two
                // shared text columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `open_close_book` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `actionPageNo` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL, `bot` INTEGER NOT NULL, `tt` INTEGER NOT NULL, `tct` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_open_close_book_userId` ON `open_close_book` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_open_close_book_actTime` ON `open_close_book` (`actTime`)");
                // The table name share is backquoted here and in every other statement that names
                // it. The validation and invalidation lists refer to it by the same plain name.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `share` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `shareId` INTEGER NOT NULL, `tt` INTEGER NOT NULL, `bot` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_share_userId` ON `share` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_share_actTime` ON `share` (`actTime`)");
                // view_detail has the same eleven-column shape as add_shelf: bookType, tct and the
                // three NOT NULL integer target columns. Only the order of bookType and tct
                // differs, and order does not matter to validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `view_detail` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_view_detail_userId` ON `view_detail` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_view_detail_actTime` ON `view_detail` (`actTime`)");
                // viewer_study is a narrower lesson_study. It has text target columns, bookViewNo
                // and tid, plus a non-null tct, for twelve columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `viewer_study` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `bookViewNo` TEXT, `tid` TEXT, `tct` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_viewer_study_userId` ON `viewer_study` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_viewer_study_actTime` ON `viewer_study` (`actTime`)");
                // view_page is the only table with a REAL column. pagePercent is NOT NULL, so a
                // fractional page position is always present. sectionName is the one nullable
                // column beyond the shared text pair.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `view_page` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `pagePercent` REAL NOT NULL, `isPurchase` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `sectionName` TEXT)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_view_page_userId` ON `view_page` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_view_page_actTime` ON `view_page` (`actTime`)");
                // Same layout as first_wake_sleep, kept in its own table with its own indexes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `wake_sleep` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_wake_sleep_userId` ON `wake_sleep` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_wake_sleep_actTime` ON `wake_sleep` (`actTime`)");
                // micro_lib_search is the widest table, with seventeen columns. keyword, advType
                // and searchScope are nullable text. adv, pageNo, pageCount and componentId are
                // non-null integers.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `micro_lib_search` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `keyword` TEXT, `adv` INTEGER NOT NULL, `advType` TEXT, `searchScope` TEXT, `pageNo` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `componentId` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_micro_lib_search_userId` ON `micro_lib_search` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_micro_lib_search_actTime` ON `micro_lib_search` (`actTime`)");
                // api is the one table outside the shared layout. Its primary key is an explicit
                // id without AUTOINCREMENT, it has no userId or actTime columns, and it has no
                // indexes. onValidateSchema therefore expects an empty index set for it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `api` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `statDomain` TEXT, `statSD` TEXT, PRIMARY KEY(`id`))");
                // set_token has the shared six columns plus one non-null integer, ntk, and the
                // usual pair of indexes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `set_token` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `ntk` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_set_token_userId` ON `set_token` (`userId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_set_token_actTime` ON `set_token` (`actTime`)");
                // This is the bookkeeping table the open helper reads on later opens to compare
                // the stored identity hash with the one this class was built with.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under this fixed id, so running
                // createAllTables again overwrites the hash rather than adding a second row. The
                // literal must equal the identity hash passed to the RoomOpenHelper constructor,
                // or the next open fails its identity check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b9eb0d1de6f1f9ecc0c4453c32cc570d')");
            }

            // Used when a destructive migration is allowed and the stored version cannot be
            // migrated. It drops every table this class creates, in the same order as
            // createAllTables, and then the open helper recreates them empty. room_master_table is
            // not dropped here; the INSERT OR REPLACE in createAllTables rewrites its row.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // IF EXISTS lets the drop succeed on a file where a table never existed, for
                // example one written by an older schema that had fewer tables.
                _db.execSQL("DROP TABLE IF EXISTS `add_shelf`");
                _db.execSQL("DROP TABLE IF EXISTS `bookmark`");
                _db.execSQL("DROP TABLE IF EXISTS `click_audio`");
                _db.execSQL("DROP TABLE IF EXISTS `click_link`");
                _db.execSQL("DROP TABLE IF EXISTS `click_video`");
                _db.execSQL("DROP TABLE IF EXISTS `first_wake_sleep`");
                _db.execSQL("DROP TABLE IF EXISTS `flow_download`");
                _db.execSQL("DROP TABLE IF EXISTS `lesson_click`");
                _db.execSQL("DROP TABLE IF EXISTS `lesson_study`");
                _db.execSQL("DROP TABLE IF EXISTS `open_close_book`");
                _db.execSQL("DROP TABLE IF EXISTS `share`");
                _db.execSQL("DROP TABLE IF EXISTS `view_detail`");
                _db.execSQL("DROP TABLE IF EXISTS `viewer_study`");
                _db.execSQL("DROP TABLE IF EXISTS `view_page`");
                _db.execSQL("DROP TABLE IF EXISTS `wake_sleep`");
                _db.execSQL("DROP TABLE IF EXISTS `micro_lib_search`");
                // 接口
                _db.execSQL("DROP TABLE IF EXISTS `api`");
                _db.execSQL("DROP TABLE IF EXISTS `set_token`");

                // mCallbacks is the RoomDatabase field that holds callbacks registered on the
                // builder; it is null when none were added. Each callback learns of the
                // destructive migration only after all tables are gone. An index loop over a
                // cached size is used instead of an iterator.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables when the database file has just been created. It only
            // forwards the event, so a registered callback can seed rows into the freshly created
            // tables.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after creation or migration has finished.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase has to be set before the tracker is initialised and before the
                // callbacks run. Both can issue queries that go through the base class's current
                // handle.
                mDatabase = _db;
                // Installs the invalidation tracker's bookkeeping on this connection. Without it,
                // writes through the DAOs would not be noticed by observers of the tables listed
                // in createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        // Callbacks see a fully initialised database, with the tracker active,
                        // when onOpen reaches them.
                        mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            // Runs before any migration step. Removing sync triggers here lets a migration alter
            // tables without triggers firing on half-changed rows; the tracker installs what it
            // needs again on the next open.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing runs after migration here. The follow-up check is onValidateSchema, which
            // the open helper calls itself.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table's expected definition with what the file actually contains, in a
            // fixed order. It returns a false result with a message naming the first table that
            // differs, so a file with two broken tables reports only the earlier one. Only when
            // all eighteen tables match does it return true, letting the open go ahead.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each column map is sized to the table's column count: add_shelf declares eleven
                // columns below, so the map starts with capacity 11. A later column added to the
                // CREATE statement also has to be added here, or validation reports a mismatch.
                final HashMap<String, TableInfo.Column> _columnsAddShelf = new HashMap<String, TableInfo.Column>(11);
                // Column arguments are name, declared type, not-null flag, position in the primary
                // key (1 for _id and 0 for every other column), default value (none), and where
                // the definition came from. The not-null flag must match the CREATE statement:
                // true for each NOT NULL column, false for the nullable TEXT columns.
                _columnsAddShelf.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAddShelf.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No table declares foreign keys, so every foreign-key set is empty. A foreign key
                // found in the file would still count as a mismatch.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAddShelf = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAddShelf = new HashSet<TableInfo.Index>(2);
                // The false argument marks the index as non-unique. The name and single-column
                // list must match the CREATE INDEX statement exactly.
                _indicesAddShelf.add(new TableInfo.Index("index_add_shelf_userId", false, Arrays.asList("userId")));
                _indicesAddShelf.add(new TableInfo.Index("index_add_shelf_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoAddShelf = new TableInfo("add_shelf", _columnsAddShelf, _foreignKeysAddShelf, _indicesAddShelf);
                // Reads the live definition of add_shelf from the open database, including its
                // columns, foreign keys and indexes, so it can be compared with the expected one
                // built above.
                final TableInfo _existingAddShelf = TableInfo.read(_db, "add_shelf");
                // TableInfo equality covers column names, types, not-null flags and primary-key
                // positions, plus the foreign keys and indexes. If the table is missing or differs
                // in any of these, the check fails.
                if (!_infoAddShelf.equals(_existingAddShelf)) {
                    // The message names the table, then the entity class that describes it, then
                    // both definitions in full. A failing open therefore shows, side by side, what
                    // was expected and what was found in the file.
                    return new RoomOpenHelper.ValidationResult(false, "add_shelf(com.bravano.vvportal.statistic.datasource.StaAddShelf).\n"
                            + " Expected:\n" + _infoAddShelf + "\n"
                            + " Found:\n" + _existingAddShelf);
                }
                // Eleven bookmark columns. status is the last one and is non-null.
                final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(11);
                _columnsBookmark.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmark.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(2);
                _indicesBookmark.add(new TableInfo.Index("index_bookmark_userId", false, Arrays.asList("userId")));
                _indicesBookmark.add(new TableInfo.Index("index_bookmark_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoBookmark = new TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
                // The live bookmark definition, read the same way as add_shelf's.
                final TableInfo _existingBookmark = TableInfo.read(_db, "bookmark");
                if (!_infoBookmark.equals(_existingBookmark)) {
                    return new RoomOpenHelper.ValidationResult(false, "bookmark(com.bravano.vvportal.statistic.datasource.StaBookmark).\n"
                            + " Expected:\n" + _infoBookmark + "\n"
                            + " Found:\n" + _existingBookmark);
                }
                // Twelve click_audio columns, two more than the shared block because of mediaId
                // and itemType.
                final HashMap<String, TableInfo.Column> _columnsClickAudio = new HashMap<String, TableInfo.Column>(12);
                _columnsClickAudio.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickAudio.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysClickAudio = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesClickAudio = new HashSet<TableInfo.Index>(2);
                _indicesClickAudio.add(new TableInfo.Index("index_click_audio_userId", false, Arrays.asList("userId")));
                _indicesClickAudio.add(new TableInfo.Index("index_click_audio_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoClickAudio = new TableInfo("click_audio", _columnsClickAudio, _foreignKeysClickAudio, _indicesClickAudio);
                // A missing click_audio table makes the read and the comparison differ, so the
                // result is false here instead of an error later during a query.
                final TableInfo _existingClickAudio = TableInfo.read(_db, "click_audio");
                if (!_infoClickAudio.equals(_existingClickAudio)) {
                    return new RoomOpenHelper.ValidationResult(false, "click_audio(com.bravano.vvportal.statistic.datasource.StaClickAudio).\n"
                            + " Expected:\n" + _infoClickAudio + "\n"
                            + " Found:\n" + _existingClickAudio);
                }
                // Eleven click_link columns, ending with linkId.
                final HashMap<String, TableInfo.Column> _columnsClickLink = new HashMap<String, TableInfo.Column>(11);
                _columnsClickLink.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickLink.put("linkId", new TableInfo.Column("linkId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysClickLink = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesClickLink = new HashSet<TableInfo.Index>(2);
                _indicesClickLink.add(new TableInfo.Index("index_click_link_userId", false, Arrays.asList("userId")));
                _indicesClickLink.add(new TableInfo.Index("index_click_link_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoClickLink = new TableInfo("click_link", _columnsClickLink, _foreignKeysClickLink, _indicesClickLink);
                final TableInfo _existingClickLink = TableInfo.read(_db, "click_link");
                if (!_infoClickLink.equals(_existingClickLink)) {
                    return new RoomOpenHelper.ValidationResult(false, "click_link(com.bravano.vvportal.statistic.datasource.StaClickLink).\n"
                            + " Expected:\n" + _infoClickLink + "\n"
                            + " Found:\n" + _existingClickLink);
                }
                // click_video expects the same twelve columns as click_audio. A change to one of
                // these tables does not carry over to the other, so both blocks must be kept in
                // line with their own CREATE statements.
                final HashMap<String, TableInfo.Column> _columnsClickVideo = new HashMap<String, TableInfo.Column>(12);
                _columnsClickVideo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClickVideo.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysClickVideo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesClickVideo = new HashSet<TableInfo.Index>(2);
                _indicesClickVideo.add(new TableInfo.Index("index_click_video_userId", false, Arrays.asList("userId")));
                _indicesClickVideo.add(new TableInfo.Index("index_click_video_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoClickVideo = new TableInfo("click_video", _columnsClickVideo, _foreignKeysClickVideo, _indicesClickVideo);
                final TableInfo _existingClickVideo = TableInfo.read(_db, "click_video");
                if (!_infoClickVideo.equals(_existingClickVideo)) {
                    return new RoomOpenHelper.ValidationResult(false, "click_video(com.bravano.vvportal.statistic.datasource.StaClickVideo).\n"
                            + " Expected:\n" + _infoClickVideo + "\n"
                            + " Found:\n" + _existingClickVideo);
                }
                // Seven columns: the shared six plus openOrClose.
                final HashMap<String, TableInfo.Column> _columnsFirstWakeSleep = new HashMap<String, TableInfo.Column>(7);
                _columnsFirstWakeSleep.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFirstWakeSleep.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFirstWakeSleep.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFirstWakeSleep.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFirstWakeSleep.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFirstWakeSleep.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFirstWakeSleep.put("openOrClose", new TableInfo.Column("openOrClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFirstWakeSleep = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFirstWakeSleep = new HashSet<TableInfo.Index>(2);
                _indicesFirstWakeSleep.add(new TableInfo.Index("index_first_wake_sleep_userId", false, Arrays.asList("userId")));
                _indicesFirstWakeSleep.add(new TableInfo.Index("index_first_wake_sleep_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoFirstWakeSleep = new TableInfo("first_wake_sleep", _columnsFirstWakeSleep, _foreignKeysFirstWakeSleep, _indicesFirstWakeSleep);
                final TableInfo _existingFirstWakeSleep = TableInfo.read(_db, "first_wake_sleep");
                if (!_infoFirstWakeSleep.equals(_existingFirstWakeSleep)) {
                    return new RoomOpenHelper.ValidationResult(false, "first_wake_sleep(com.bravano.vvportal.statistic.datasource.StaFirstWakeSleep).\n"
                            + " Expected:\n" + _infoFirstWakeSleep + "\n"
                            + " Found:\n" + _existingFirstWakeSleep);
                }
                // Thirteen flow_download columns. bookFileSize is declared INTEGER, so a size is
                // compared as integer affinity like the other counters.
                final HashMap<String, TableInfo.Column> _columnsFlowDownload = new HashMap<String, TableInfo.Column>(13);
                _columnsFlowDownload.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("bookFileType", new TableInfo.Column("bookFileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("bookFileSize", new TableInfo.Column("bookFileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("bookMediaId", new TableInfo.Column("bookMediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("bookItemType", new TableInfo.Column("bookItemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFlowDownload.put("flowLogType", new TableInfo.Column("flowLogType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFlowDownload = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFlowDownload = new HashSet<TableInfo.Index>(2);
                _indicesFlowDownload.add(new TableInfo.Index("index_flow_download_userId", false, Arrays.asList("userId")));
                _indicesFlowDownload.add(new TableInfo.Index("index_flow_download_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoFlowDownload = new TableInfo("flow_download", _columnsFlowDownload, _foreignKeysFlowDownload, _indicesFlowDownload);
                final TableInfo _existingFlowDownload = TableInfo.read(_db, "flow_download");
                if (!_infoFlowDownload.equals(_existingFlowDownload)) {
                    return new RoomOpenHelper.ValidationResult(false, "flow_download(com.bravano.vvportal.statistic.datasource.StaFlowDownload).\n"
                            + " Expected:\n" + _infoFlowDownload + "\n"
                            + " Found:\n" + _existingFlowDownload);
                }
                // Fifteen lesson_click columns. Here the target and content identifiers are
                // expected as TEXT with the not-null flag false, which matches the nullable TEXT
                // in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsLessonClick = new HashMap<String, TableInfo.Column>(15);
                _columnsLessonClick.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("subContentType", new TableInfo.Column("subContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("subContentId", new TableInfo.Column("subContentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("catalogId", new TableInfo.Column("catalogId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonClick.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLessonClick = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLessonClick = new HashSet<TableInfo.Index>(2);
                _indicesLessonClick.add(new TableInfo.Index("index_lesson_click_userId", false, Arrays.asList("userId")));
                _indicesLessonClick.add(new TableInfo.Index("index_lesson_click_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoLessonClick = new TableInfo("lesson_click", _columnsLessonClick, _foreignKeysLessonClick, _indicesLessonClick);
                final TableInfo _existingLessonClick = TableInfo.read(_db, "lesson_click");
                if (!_infoLessonClick.equals(_existingLessonClick)) {
                    return new RoomOpenHelper.ValidationResult(false, "lesson_click(com.bravano.vvportal.statistic.datasource.StaLessonClick).\n"
                            + " Expected:\n" + _infoLessonClick + "\n"
                            + " Found:\n" + _existingLessonClick);
                }
                // Sixteen lesson_study columns. Only the shared integers and tct are expected to
                // be non-null.
                final HashMap<String, TableInfo.Column> _columnsLessonStudy = new HashMap<String, TableInfo.Column>(16);
                _columnsLessonStudy.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("bookViewNo", new TableInfo.Column("bookViewNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("ct", new TableInfo.Column("ct", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("ci", new TableInfo.Column("ci", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("st", new TableInfo.Column("st", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("sci", new TableInfo.Column("sci", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStudy.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLessonStudy = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLessonStudy = new HashSet<TableInfo.Index>(2);
                _indicesLessonStudy.add(new TableInfo.Index("index_lesson_study_userId", false, Arrays.asList("userId")));
                _indicesLessonStudy.add(new TableInfo.Index("index_lesson_study_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoLessonStudy = new TableInfo("lesson_study", _columnsLessonStudy, _foreignKeysLessonStudy, _indicesLessonStudy);
                final TableInfo _existingLessonStudy = TableInfo.read(_db, "lesson_study");
                if (!_infoLessonStudy.equals(_existingLessonStudy)) {
                    return new RoomOpenHelper.ValidationResult(false, "lesson_study(com.bravano.vvportal.statistic.datasource.StaLessonStudy).\n"
                            + " Expected:\n" + _infoLessonStudy + "\n"
                            + " Found:\n" + _existingLessonStudy);
                }
                // Fifteen open_close_book columns, including actionPageNo, isPurchase and
                // openOrClose.
                final HashMap<String, TableInfo.Column> _columnsOpenCloseBook = new HashMap<String, TableInfo.Column>(15);
                _columnsOpenCloseBook.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("actionPageNo", new TableInfo.Column("actionPageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("openOrClose", new TableInfo.Column("openOrClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("bot", new TableInfo.Column("bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("tt", new TableInfo.Column("tt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOpenCloseBook.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOpenCloseBook = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOpenCloseBook = new HashSet<TableInfo.Index>(2);
                _indicesOpenCloseBook.add(new TableInfo.Index("index_open_close_book_userId", false, Arrays.asList("userId")));
                _indicesOpenCloseBook.add(new TableInfo.Index("index_open_close_book_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoOpenCloseBook = new TableInfo("open_close_book", _columnsOpenCloseBook, _foreignKeysOpenCloseBook, _indicesOpenCloseBook);
                final TableInfo _existingOpenCloseBook = TableInfo.read(_db, "open_close_book");
                if (!_infoOpenCloseBook.equals(_existingOpenCloseBook)) {
                    return new RoomOpenHelper.ValidationResult(false, "open_close_book(com.bravano.vvportal.statistic.datasource.StaOpenCloseBook).\n"
                            + " Expected:\n" + _infoOpenCloseBook + "\n"
                            + " Found:\n" + _existingOpenCloseBook);
                }
                // Thirteen share columns. tt and bot come after shareId here; column order does
                // not affect the equality check, only each column's properties do.
                final HashMap<String, TableInfo.Column> _columnsShare = new HashMap<String, TableInfo.Column>(13);
                _columnsShare.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("shareId", new TableInfo.Column("shareId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("tt", new TableInfo.Column("tt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsShare.put("bot", new TableInfo.Column("bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShare = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShare = new HashSet<TableInfo.Index>(2);
                _indicesShare.add(new TableInfo.Index("index_share_userId", false, Arrays.asList("userId")));
                _indicesShare.add(new TableInfo.Index("index_share_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoShare = new TableInfo("share", _columnsShare, _foreignKeysShare, _indicesShare);
                final TableInfo _existingShare = TableInfo.read(_db, "share");
                if (!_infoShare.equals(_existingShare)) {
                    return new RoomOpenHelper.ValidationResult(false, "share(com.bravano.vvportal.statistic.datasource.StaShare).\n"
                            + " Expected:\n" + _infoShare + "\n"
                            + " Found:\n" + _existingShare);
                }
                // Eleven view_detail columns, with integer target columns as in add_shelf.
                final HashMap<String, TableInfo.Column> _columnsViewDetail = new HashMap<String, TableInfo.Column>(11);
                _columnsViewDetail.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewDetail.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysViewDetail = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesViewDetail = new HashSet<TableInfo.Index>(2);
                _indicesViewDetail.add(new TableInfo.Index("index_view_detail_userId", false, Arrays.asList("userId")));
                _indicesViewDetail.add(new TableInfo.Index("index_view_detail_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoViewDetail = new TableInfo("view_detail", _columnsViewDetail, _foreignKeysViewDetail, _indicesViewDetail);
                final TableInfo _existingViewDetail = TableInfo.read(_db, "view_detail");
                if (!_infoViewDetail.equals(_existingViewDetail)) {
                    return new RoomOpenHelper.ValidationResult(false, "view_detail(com.bravano.vvportal.statistic.datasource.StaViewDetail).\n"
                            + " Expected:\n" + _infoViewDetail + "\n"
                            + " Found:\n" + _existingViewDetail);
                }
                // Twelve viewer_study columns; bookViewNo is TEXT here.
                final HashMap<String, TableInfo.Column> _columnsViewerStudy = new HashMap<String, TableInfo.Column>(12);
                _columnsViewerStudy.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("bookViewNo", new TableInfo.Column("bookViewNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewerStudy.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysViewerStudy = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesViewerStudy = new HashSet<TableInfo.Index>(2);
                _indicesViewerStudy.add(new TableInfo.Index("index_viewer_study_userId", false, Arrays.asList("userId")));
                _indicesViewerStudy.add(new TableInfo.Index("index_viewer_study_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoViewerStudy = new TableInfo("viewer_study", _columnsViewerStudy, _foreignKeysViewerStudy, _indicesViewerStudy);
                final TableInfo _existingViewerStudy = TableInfo.read(_db, "viewer_study");
                if (!_infoViewerStudy.equals(_existingViewerStudy)) {
                    return new RoomOpenHelper.ValidationResult(false, "viewer_study(com.bravano.vvportal.statistic.datasource.StaViewerStudy).\n"
                            + " Expected:\n" + _infoViewerStudy + "\n"
                            + " Found:\n" + _existingViewerStudy);
                }
                // Fifteen view_page columns. pagePercent is expected as REAL and non-null, so
                // storing it as INTEGER in the file would fail the check.
                final HashMap<String, TableInfo.Column> _columnsViewPage = new HashMap<String, TableInfo.Column>(15);
                _columnsViewPage.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("pagePercent", new TableInfo.Column("pagePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsViewPage.put("sectionName", new TableInfo.Column("sectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysViewPage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesViewPage = new HashSet<TableInfo.Index>(2);
                _indicesViewPage.add(new TableInfo.Index("index_view_page_userId", false, Arrays.asList("userId")));
                _indicesViewPage.add(new TableInfo.Index("index_view_page_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoViewPage = new TableInfo("view_page", _columnsViewPage, _foreignKeysViewPage, _indicesViewPage);
                final TableInfo _existingViewPage = TableInfo.read(_db, "view_page");
                if (!_infoViewPage.equals(_existingViewPage)) {
                    return new RoomOpenHelper.ValidationResult(false, "view_page(com.bravano.vvportal.statistic.datasource.StaViewPage).\n"
                            + " Expected:\n" + _infoViewPage + "\n"
                            + " Found:\n" + _existingViewPage);
                }
                // Seven wake_sleep columns, the same shape as first_wake_sleep.
                final HashMap<String, TableInfo.Column> _columnsWakeSleep = new HashMap<String, TableInfo.Column>(7);
                _columnsWakeSleep.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWakeSleep.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWakeSleep.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWakeSleep.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWakeSleep.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWakeSleep.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWakeSleep.put("openOrClose", new TableInfo.Column("openOrClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWakeSleep = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWakeSleep = new HashSet<TableInfo.Index>(2);
                _indicesWakeSleep.add(new TableInfo.Index("index_wake_sleep_userId", false, Arrays.asList("userId")));
                _indicesWakeSleep.add(new TableInfo.Index("index_wake_sleep_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoWakeSleep = new TableInfo("wake_sleep", _columnsWakeSleep, _foreignKeysWakeSleep, _indicesWakeSleep);
                final TableInfo _existingWakeSleep = TableInfo.read(_db, "wake_sleep");
                if (!_infoWakeSleep.equals(_existingWakeSleep)) {
                    return new RoomOpenHelper.ValidationResult(false, "wake_sleep(com.bravano.vvportal.statistic.datasource.StaWakeSleep).\n"
                            + " Expected:\n" + _infoWakeSleep + "\n"
                            + " Found:\n" + _existingWakeSleep);
                }
                // Seventeen micro_lib_search columns. Three are nullable TEXT (keyword, advType,
                // searchScope); the rest of the non-shared columns are non-null integers.
                final HashMap<String, TableInfo.Column> _columnsMicroLibSearch = new HashMap<String, TableInfo.Column>(17);
                _columnsMicroLibSearch.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("adv", new TableInfo.Column("adv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("advType", new TableInfo.Column("advType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("searchScope", new TableInfo.Column("searchScope", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("pageCount", new TableInfo.Column("pageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMicroLibSearch.put("componentId", new TableInfo.Column("componentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMicroLibSearch = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMicroLibSearch = new HashSet<TableInfo.Index>(2);
                _indicesMicroLibSearch.add(new TableInfo.Index("index_micro_lib_search_userId", false, Arrays.asList("userId")));
                _indicesMicroLibSearch.add(new TableInfo.Index("index_micro_lib_search_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoMicroLibSearch = new TableInfo("micro_lib_search", _columnsMicroLibSearch, _foreignKeysMicroLibSearch, _indicesMicroLibSearch);
                final TableInfo _existingMicroLibSearch = TableInfo.read(_db, "micro_lib_search");
                if (!_infoMicroLibSearch.equals(_existingMicroLibSearch)) {
                    return new RoomOpenHelper.ValidationResult(false, "micro_lib_search(com.bravano.vvportal.statistic.datasource.StaMicroLibSearch).\n"
                            + " Expected:\n" + _infoMicroLibSearch + "\n"
                            + " Found:\n" + _existingMicroLibSearch);
                }
                // Four api columns. id is primary-key position 1 and non-null; statDomain and
                // statSD are nullable text.
                final HashMap<String, TableInfo.Column> _columnsApi = new HashMap<String, TableInfo.Column>(4);
                _columnsApi.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApi.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApi.put("statDomain", new TableInfo.Column("statDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsApi.put("statSD", new TableInfo.Column("statSD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysApi = new HashSet<TableInfo.ForeignKey>(0);
                // api has no indexes, so an empty set is expected. An index created on api outside
                // this schema would make validation fail.
                final HashSet<TableInfo.Index> _indicesApi = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoApi = new TableInfo("api", _columnsApi, _foreignKeysApi, _indicesApi);
                final TableInfo _existingApi = TableInfo.read(_db, "api");
                if (!_infoApi.equals(_existingApi)) {
                    return new RoomOpenHelper.ValidationResult(false, "api(com.bravano.vvportal.statistic.datasource.StaAPI).\n"
                            + " Expected:\n" + _infoApi + "\n"
                            + " Found:\n" + _existingApi);
                }

                // Seven set_token columns: the shared six plus a non-null ntk.
                final HashMap<String, TableInfo.Column> _columnsSetToken = new HashMap<String, TableInfo.Column>(7);
                _columnsSetToken.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetToken.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetToken.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetToken.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetToken.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetToken.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetToken.put("ntk", new TableInfo.Column("ntk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSetToken = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSetToken = new HashSet<TableInfo.Index>(2);
                _indicesSetToken.add(new TableInfo.Index("index_set_token_userId", false, Arrays.asList("userId")));
                _indicesSetToken.add(new TableInfo.Index("index_set_token_actTime", false, Arrays.asList("actTime")));
                final TableInfo _infoSetToken = new TableInfo("set_token", _columnsSetToken, _foreignKeysSetToken, _indicesSetToken);
                final TableInfo _existingSetToken = TableInfo.read(_db, "set_token");
                if (!_infoSetToken.equals(_existingSetToken)) {
                    return new RoomOpenHelper.ValidationResult(false, "set_token(com.bravano.vvportal.statistic.datasource.StaSetToken).\n"
                            + " Expected:\n" + _infoSetToken + "\n"
                            + " Found:\n" + _existingSetToken);
                }
                // Reached only after all eighteen tables matched; the null message goes with the
                // success flag.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b9eb0d1de6f1f9ecc0c4453c32cc570d", "ea487e03fe1545b560c379c2c1ce318e");
        // The helper is opened under configuration.name. A null name gives an in-memory database,
        // which is lost when the helper closes. The callback built above drives create, upgrade,
        // validation and open on that file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder configuration, so the SQLite implementation can be
        // swapped without changing this class. The helper is returned unopened; the first read or
        // write opens it.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Deletes all rows from every table while keeping the tables, indexes and stored version. It
     * must not be called on the main thread: assertNotMainThread throws there.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        // Getting the writable database may open the file, running creation or migration first.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All eighteen deletes run in one transaction, so a failure part-way rolls back and no
            // table is left half-cleared. Because the tables use AUTOINCREMENT, SQLite keeps each
            // table's highest _id, and new rows continue numbering from there instead of from 1.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `add_shelf`");
            _db.execSQL("DELETE FROM `bookmark`");
            _db.execSQL("DELETE FROM `click_audio`");
            _db.execSQL("DELETE FROM `click_link`");
            _db.execSQL("DELETE FROM `click_video`");
            _db.execSQL("DELETE FROM `first_wake_sleep`");
            _db.execSQL("DELETE FROM `flow_download`");
            _db.execSQL("DELETE FROM `lesson_click`");
            _db.execSQL("DELETE FROM `lesson_study`");
            _db.execSQL("DELETE FROM `open_close_book`");
            _db.execSQL("DELETE FROM `share`");
            _db.execSQL("DELETE FROM `view_detail`");
            _db.execSQL("DELETE FROM `viewer_study`");
            _db.execSQL("DELETE FROM `view_page`");
            _db.execSQL("DELETE FROM `wake_sleep`");
            _db.execSQL("DELETE FROM `micro_lib_search`");
            _db.execSQL("DELETE FROM `api`");
            _db.execSQL("DELETE FROM `set_token`");
            // Only marks the transaction for commit; the commit itself happens in endTransaction
            // in the finally block.
            super.setTransactionSuccessful();
        } finally {
            // Always runs, committing when setTransactionSuccessful was reached and rolling back
            // otherwise. The checkpoint and VACUUM below run in both cases.
            super.endTransaction();
            // A FULL checkpoint copies write-ahead-log content back into the main file. That way
            // VACUUM works on the cleared pages, and the log does not keep the deleted data. The
            // returned cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction
            // open, the file is left uncompacted instead of failing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Tells the tracker which tables DAO writes can invalidate. The two maps are empty because the
     * schema declares no FTS shadow tables and no views. The name list has to match the eighteen
     * tables created above; a table left out would never notify observers of its changes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "add_shelf","bookmark","click_audio","click_link","click_video","first_wake_sleep","flow_download","lesson_click","lesson_study","open_close_book","share","view_detail","viewer_study","view_page","wake_sleep","micro_lib_search","api","set_token");
    }

    /**
     * Lazy, double-checked creation of the single SetTokenDaoImpl. The unlocked read returns
     * quickly once the field is set. The locked re-check makes two threads that arrive together
     * build only one instance, and both get that same instance.
     */
    @Override
    public SetTokenDao getSessionDao() {
        if (setTokenDao != null) {
            return setTokenDao;
        } else {
            // The lock is this database object, so any other code synchronizing on the instance
            // briefly contends with DAO creation.
            synchronized (this) {
                if (setTokenDao == null) {
                    setTokenDao = new SetTokenDaoImpl(this);
                }
                return setTokenDao;
            }
        }
    }

    /**
     * Returns the single MicroLibSearchDaoImpl, creating it under the lock the first time the
     * field is found null.
     */
    @Override
    public MicroLibSearchDao getCourseDao() {
        if (microLibSearchDao != null) {
            return microLibSearchDao;
        } else {
            synchronized (this) {
                if (microLibSearchDao == null) {
                    microLibSearchDao = new MicroLibSearchDaoImpl(this);
                }
                return microLibSearchDao;
            }
        }
    }

    /**
     * Returns the single ApiDaoImpl, using the same check, lock and re-check pattern. The instance
     * is built with this database, so it shares the connection and the invalidation tracker.
     */
    @Override
    public ApiDao getBehaviorDao() {
        if (apiDao != null) {
            return apiDao;
        } else {
            synchronized (this) {
                if (apiDao == null) {
                    apiDao = new ApiDaoImpl(this);
                }
                return apiDao;
            }
        }
    }

    /**
     * Returns the single BookmarkDaoImpl. After the first call the lock is never taken again for
     * this getter.
     */
    @Override
    public BookmarkDao getPageDao() {
        if (bookmarkDao != null) {
            return bookmarkDao;
        } else {
            synchronized (this) {
                if (bookmarkDao == null) {
                    bookmarkDao = new BookmarkDaoImpl(this);
                }
                return bookmarkDao;
            }
        }
    }

    /**
     * Returns the single AddShelfDaoImpl, created on first use.
     */
    @Override
    public AddShelfDao getEventDao() {
        if (addShelfDao != null) {
            return addShelfDao;
        } else {
            synchronized (this) {
                if (addShelfDao == null) {
                    addShelfDao = new AddShelfDaoImpl(this);
                }
                return addShelfDao;
            }
        }
    }

    /**
     * Returns the single ClickAudioDaoImpl held in clickAudioDao.
     */
    @Override
    public ClickAudioDao getLoginDao() {
        if (clickAudioDao != null) {
            return clickAudioDao;
        } else {
            synchronized (this) {
                if (clickAudioDao == null) {
                    clickAudioDao = new ClickAudioDaoImpl(this);
                }
                return clickAudioDao;
            }
        }
    }

    /**
     * Returns the single ClickLinkDaoImpl held in clickLinkDao.
     */
    @Override
    public ClickLinkDao getDeviceDao() {
        if (clickLinkDao != null) {
            return clickLinkDao;
        } else {
            synchronized (this) {
                if (clickLinkDao == null) {
                    clickLinkDao = new ClickLinkDaoImpl(this);
                }
                return clickLinkDao;
            }
        }
    }

    /**
     * Returns the ClickVideoDaoImpl held in clickVideoDao through the ClickLinkDao2 interface.
     */
    @Override
    public ClickLinkDao2 getNetworkDao() {
        if (clickVideoDao != null) {
            return clickVideoDao;
        } else {
            synchronized (this) {
                if (clickVideoDao == null) {
                    clickVideoDao = new ClickVideoDaoImpl(this);
                }
                return clickVideoDao;
            }
        }
    }

    /**
     * Returns the single FirstWakeSleepDaoImpl held in firstWakeSleepDao.
     */
    @Override
    public FirstWakeSleepDao getSearchDao() {
        if (firstWakeSleepDao != null) {
            return firstWakeSleepDao;
        } else {
            synchronized (this) {
                if (firstWakeSleepDao == null) {
                    firstWakeSleepDao = new FirstWakeSleepDaoImpl(this);
                }
                return firstWakeSleepDao;
            }
        }
    }

    /**
     * Returns the FlowDownloadDaoImpl held in flowDownloadDao through the FirstWakeSleepDao2
     * interface.
     */
    @Override
    public FirstWakeSleepDao2 getVideoDao() {
        if (flowDownloadDao != null) {
            return flowDownloadDao;
        } else {
            synchronized (this) {
                if (flowDownloadDao == null) {
                    flowDownloadDao = new FlowDownloadDaoImpl(this);
                }
                return flowDownloadDao;
            }
        }
    }

    /**
     * Returns the LessonClickDaoImpl held in lessonClickDao through the FlowLogDao interface.
     */
    @Override
    public FlowLogDao getDownloadDao() {
        if (lessonClickDao != null) {
            return lessonClickDao;
        } else {
            synchronized (this) {
                if (lessonClickDao == null) {
                    lessonClickDao = new LessonClickDaoImpl(this);
                }
                return lessonClickDao;
            }
        }
    }

    /**
     * Returns the single LessonStudyDaoImpl held in lessonStudyDao.
     */
    @Override
    public LessonStudyDao getBookDao() {
        if (lessonStudyDao != null) {
            return lessonStudyDao;
        } else {
            synchronized (this) {
                if (lessonStudyDao == null) {
                    lessonStudyDao = new LessonStudyDaoImpl(this);
                }
                return lessonStudyDao;
            }
        }
    }

    /**
     * Returns the OpenCloseBookDaoImpl held in openCloseBookDao through the LessonStatisticDao
     * interface.
     */
    @Override
    public LessonStatisticDao getExamDao() {
        if (openCloseBookDao != null) {
            return openCloseBookDao;
        } else {
            synchronized (this) {
                if (openCloseBookDao == null) {
                    openCloseBookDao = new OpenCloseBookDaoImpl(this);
                }
                return openCloseBookDao;
            }
        }
    }

    /**
     * Returns the ShareDaoImpl held in shareDao through the LibSearchDao interface.
     */
    @Override
    public LibSearchDao getReadDao() {
        if (shareDao != null) {
            return shareDao;
        } else {
            synchronized (this) {
                if (shareDao == null) {
                    shareDao = new ShareDaoImpl(this);
                }
                return shareDao;
            }
        }
    }

    /**
     * Returns the ViewDetailDaoImpl held in viewDetailDao through the OpenCloseBookDao interface.
     */
    @Override
    public OpenCloseBookDao getShareDao() {
        if (viewDetailDao != null) {
            return viewDetailDao;
        } else {
            synchronized (this) {
                if (viewDetailDao == null) {
                    viewDetailDao = new ViewDetailDaoImpl(this);
                }
                return viewDetailDao;
            }
        }
    }

    /**
     * Returns the ViewerStudyDaoImpl held in viewerStudyDao through the SetTokenDao2 interface.
     */
    @Override
    public SetTokenDao2 getFeedbackDao() {
        if (viewerStudyDao != null) {
            return viewerStudyDao;
        } else {
            synchronized (this) {
                if (viewerStudyDao == null) {
                    viewerStudyDao = new ViewerStudyDaoImpl(this);
                }
                return viewerStudyDao;
            }
        }
    }

    /**
     * Returns the ViewPageDaoImpl held in viewPageDao through the ShareDao interface.
     */
    @Override
    public ShareDao getNoticeDao() {
        if (viewPageDao != null) {
            return viewPageDao;
        } else {
            synchronized (this) {
                if (viewPageDao == null) {
                    viewPageDao = new ViewPageDaoImpl(this);
                }
                return viewPageDao;
            }
        }
    }

    /**
     * Returns the WakeSleepDaoImpl held in wakeSleepDao through the StatisticPaymentDao interface.
     * This is the last of the eighteen getters, and it follows the same lazy, lock-guarded pattern
     * as the others.
     */
    @Override
    public StatisticPaymentDao getPaymentDao() {
        if (wakeSleepDao != null) {
            return wakeSleepDao;
        } else {
            synchronized (this) {
                if (wakeSleepDao == null) {
                    wakeSleepDao = new WakeSleepDaoImpl(this);
                }
                return wakeSleepDao;
            }
        }
    }
}
