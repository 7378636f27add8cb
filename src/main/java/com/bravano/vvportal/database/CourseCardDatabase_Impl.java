/*
 * Builds a Room SQLite database of ten course-card tables and hands out eight lazily created DAO
 * objects that work on it. RoomOpenHelper drives the file's lifecycle through the delegate in
 * createOpenHelper: createAllTables builds the schema, migrations end in onValidateSchema, and
 * onOpen stores the connection and starts the invalidation tracker. The tracker from
 * createInvalidationTracker watches the same ten tables, so writes through the DAOs can reach
 * observers. Each DAO getter caches its object in a volatile field and uses this instance as the
 * lock. clearAllTables empties all ten tables in one transaction, then checkpoints and vacuums the
 * file.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.course.datasource.local.CourseApiTimeDao;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDao;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseCardGroupDao;
import com.bravano.vvportal.course.datasource.local.CourseCardGroupDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseCardItemDao;
import com.bravano.vvportal.course.datasource.local.CourseCardItemDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseCardRecordDao;
import com.bravano.vvportal.course.datasource.local.CourseCardRecordDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseApiTimeDaoImpl;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDao;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDaoImpl;
import com.bravano.vvportal.course.datasource.local.ExamCollectDao;
import com.bravano.vvportal.course.datasource.local.ExamCollectDaoImpl;
import com.bravano.vvportal.course.datasource.local.LessonStarDao;
import com.bravano.vvportal.course.datasource.local.LessonStarDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete CourseCardDatabase that supplies the open helper, schema checks, invalidation tracker,
 * table clearing and the eight abstract DAO getters; the tables it creates carry no foreign keys,
 * so table order in the create, drop and delete lists carries no constraint.
 */
public final class CourseCardDatabase_Impl extends CourseCardDatabase {
    /**
     * Holds the DAO returned by getNoteDao; volatile so a thread that reads it outside the lock
     * sees a fully constructed object, which the double-checked getters rely on.
     */
    private volatile CourseCardGroupDao _courseCardGroupDao;
    /**
     * Holds the DAO returned by getSettingDao, filled on first call under the instance lock.
     */
    private volatile CourseCardRecordDao _courseCardRecordDao;
    /**
     * Holds the DAO returned by getSyncDao, filled on first call under the instance lock.
     */
    private volatile CourseCardCollectDao _courseCardCollectDao;
    /**
     * Holds the DAO returned by getStatusDao, filled on first call under the instance lock.
     */
    private volatile CourseLessonRecordDao _courseLessonRecordDao;
    /**
     * Holds the DAO returned by getTagDao, filled on first call under the instance lock.
     */
    private volatile CourseCardItemDao _courseCardItemDao;
    /**
     * Holds the DAO returned by getCacheDao, filled on first call under the instance lock.
     */
    private volatile CourseApiTimeDao _courseAPITimeDao;
    /**
     * Holds the DAO returned by getHistoryDao, filled on first call under the instance lock.
     */
    private volatile ExamCollectDao _examCollectDao;
    /**
     * Holds the DAO returned by getCardDao, filled on first call under the instance lock.
     */
    private volatile LessonStarDao _lessonStarDao;
    /**
     * Called by RoomDatabase during initialisation; wraps the schema delegate in a RoomOpenHelper
     * callback and asks the configured factory for the SupportSQLiteOpenHelper that opens the
     * named file with that callback.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed to the Delegate is the schema version RoomOpenHelper compares with the
        // file's version to choose between creating, migrating or just opening; the first string
        // passed after the delegate is the same value createAllTables writes into
        // room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Primary key is the pair (groupId, libraryId), so one groupId may appear once per
                // libraryId; IF NOT EXISTS lets this run on a file that already holds the table
                // without failing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_group` (`groupId` INTEGER NOT NULL, `groupIdentify` TEXT, `libraryId` INTEGER NOT NULL, `groupName` TEXT, `groupDesc` TEXT, `groupOnline` INTEGER NOT NULL, `groupDeleted` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `groupFilterType` INTEGER NOT NULL, `groupCoverUrl` TEXT, `groupCoverPadXUrl` TEXT, `groupCoverPadYUrl` TEXT, `companyId` INTEGER NOT NULL, `groupIntro` TEXT, `groupIntro2` TEXT, `signIdf` TEXT, `cardIndexZip` TEXT, `cardDetailZip` TEXT, `headerZip` TEXT, `footerZip` TEXT, `ossPath` TEXT, `encryptType` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `libraryId`))");
                // Non-unique index on updateTime; rows with equal updateTime values are allowed.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_course_card_group_updateTime` ON `course_card_group` (`updateTime`)");
                // Link rows get their own AUTOINCREMENT _id, so nothing in the schema stops two
                // rows with the same bookId, lessonId, groupId and libraryId.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_lesson_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL)");
                // Composite index led by bookId: SQLite can use it for filters on bookId alone or
                // on bookId plus lessonId, but not for lessonId alone.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rel_course_lesson_group_bookId_lessonId` ON `rel_course_lesson_group` (`bookId`, `lessonId`)");
                // Keyed by (libraryId, itemId), the reverse column order of course_card_group's
                // key; onValidateSchema checks this order through the key positions 1 and 2.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_item` (`libraryId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT, `itemIdentify` TEXT, `signIdf` TEXT, `positionStr` TEXT, `zipUrl` TEXT, `frontListenStatus` INTEGER NOT NULL, `frontRecordTime` INTEGER NOT NULL, `frontListenFile` TEXT, `backListenStatus` INTEGER NOT NULL, `backRecordTime` INTEGER NOT NULL, `backListenFile` TEXT, `front` INTEGER NOT NULL, `back` INTEGER NOT NULL, `ossPath` TEXT, PRIMARY KEY(`libraryId`, `itemId`))");
                // Same AUTOINCREMENT link-row design as rel_course_lesson_group, with no
                // uniqueness on (libraryId, groupId, itemId).
                _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_item_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL)");
                // Index led by libraryId then groupId, matching lookups that filter on a library
                // first.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rel_course_item_group_libraryId_groupId` ON `rel_course_item_group` (`libraryId`, `groupId`)");
                // Keyed by (collectId, userId), so the same collectId can be stored once for each
                // userId; bookId, libraryId and itemId get separate single-column indexes below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_collect` (`bookId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `collectId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`collectId`, `userId`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_course_card_collect_bookId` ON `course_card_collect` (`bookId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_course_card_collect_libraryId` ON `course_card_collect` (`libraryId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_course_card_collect_itemId` ON `course_card_collect` (`itemId`)");
                // One row per (courseId, userId) pair, so each user keeps a single unitIndex,
                // pageIndex and lessonId per course.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `course_lesson_record` (`courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `unitIndex` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`))");
                // Adds lessonId to the key, so unlike course_lesson_record a user keeps one
                // cardIndex and cardSize row per lesson of a course.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_record` (`courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `cardIndex` INTEGER NOT NULL, `cardSize` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`, `lessonId`))");
                // Five-column primary key; two rows differ if any one of bookId, userId, examId,
                // libId or lessonId differs.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_star` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `examId` INTEGER NOT NULL, `libId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `starCount` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `userId`, `examId`, `libId`, `lessonId`))");
                // One row per (bookId, userId); testUrl and errUrl are the only nullable columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `exam_collect` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `card` INTEGER NOT NULL, `test` INTEGER NOT NULL, `wrongTest` INTEGER NOT NULL, `testUrl` TEXT, `errUrl` TEXT, PRIMARY KEY(`bookId`, `userId`))");
                // Columns are declared apiId first, but the key order is userId, bookId, apiId;
                // onValidateSchema encodes that order as key positions 1, 2 and 3.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `course_api_time` (`apiId` INTEGER NOT NULL, `reqTime` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `apiId`))");
                // Room's bookkeeping table; it is not listed in dropAllTables, clearAllTables or
                // the invalidation tracker, so it survives all three.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with the fixed id keeps a single row whose hash RoomOpenHelper
                // compares with the delegate's expected value when the file is opened.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c04771b566d6580333b4b9abbe9ff76b')");
            }

            // Drops the ten entity tables and then notifies each registered RoomDatabase callback
            // through onDestructiveMigration; room_master_table is left in place.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `course_card_group`");
                _db.execSQL("DROP TABLE IF EXISTS `rel_course_lesson_group`");
                _db.execSQL("DROP TABLE IF EXISTS `course_card_item`");
                _db.execSQL("DROP TABLE IF EXISTS `rel_course_item_group`");
                _db.execSQL("DROP TABLE IF EXISTS `course_card_collect`");
                _db.execSQL("DROP TABLE IF EXISTS `course_lesson_record`");
                _db.execSQL("DROP TABLE IF EXISTS `course_card_record`");
                _db.execSQL("DROP TABLE IF EXISTS `lesson_star`");
                _db.execSQL("DROP TABLE IF EXISTS `exam_collect`");
                _db.execSQL("DROP TABLE IF EXISTS `course_api_time`");
                // mCallbacks is null when no callbacks were registered with the builder, so the
                // loop is skipped instead of failing.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs when RoomOpenHelper has just created the schema on a new file; it only forwards
            // the event to the registered callbacks in registration order.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // RoomOpenHelper calls this each time a connection is opened, after any create or
            // migration step.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before internalInitInvalidationTracker so that initialization, and any
                // callback onOpen below, already work against this open connection.
                mDatabase = _db;
                // Prepares the tracker built by createInvalidationTracker on this connection, so
                // later changes to the ten tables can be reported to observers.
                internalInitInvalidationTracker(_db);
                // Callbacks see onOpen only after the tracker is ready and mDatabase is set, so
                // work they do on the database goes through this same connection.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing needs to happen before migrations run for this schema.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Called after migrations finish; DBUtil.dropFtsSyncTriggers removes triggers Room
            // uses to keep FTS content tables in sync.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Rebuilds the expected shape of each table and compares it with what TableInfo.read
            // finds in the file, table by table. It returns at the first mismatch, so later tables
            // are not checked in that call, and RoomOpenHelper raises the invalid result as an
            // error carrying the message. A true result is returned only when all ten tables
            // match.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 23 equals the column count of course_card_group; the map is keyed by
                // column name, so the order of put calls does not affect the comparison.
                final HashMap<String, TableInfo.Column> _columnsCourseCardGroup = new HashMap<String, TableInfo.Column>(23);
                // Arguments after the type are notNull and primary-key position: groupId is key
                // column 1 and libraryId below is column 2, matching PRIMARY KEY(groupId,
                // libraryId); a position of 0 means the column is not in the key.
                _columnsCourseCardGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // TEXT columns are nullable (notNull false), and null as the default value means
                // no DEFAULT clause is expected in the live table.
                _columnsCourseCardGroup.put("groupIdentify", new TableInfo.Column("groupIdentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupDesc", new TableInfo.Column("groupDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupOnline", new TableInfo.Column("groupOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupDeleted", new TableInfo.Column("groupDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupFilterType", new TableInfo.Column("groupFilterType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupCoverUrl", new TableInfo.Column("groupCoverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupCoverPadXUrl", new TableInfo.Column("groupCoverPadXUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupCoverPadYUrl", new TableInfo.Column("groupCoverPadYUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupIntro", new TableInfo.Column("groupIntro", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("groupIntro2", new TableInfo.Column("groupIntro2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("signIdf", new TableInfo.Column("signIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("cardIndexZip", new TableInfo.Column("cardIndexZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("cardDetailZip", new TableInfo.Column("cardDetailZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("headerZip", new TableInfo.Column("headerZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("footerZip", new TableInfo.Column("footerZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("ossPath", new TableInfo.Column("ossPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardGroup.put("encryptType", new TableInfo.Column("encryptType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // An empty foreign-key set means a live table with any foreign key added would
                // fail the equals check.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardGroup = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCourseCardGroup = new HashSet<TableInfo.Index>(1);
                // The false marks a non-unique index; its name and column list must both match
                // what the file holds.
                _indicesCourseCardGroup.add(new TableInfo.Index("index_course_card_group_updateTime", false, Arrays.asList("updateTime")));
                final TableInfo _infoCourseCardGroup = new TableInfo("course_card_group", _columnsCourseCardGroup, _foreignKeysCourseCardGroup, _indicesCourseCardGroup);
                // Reads the columns, foreign keys and indices SQLite reports for the table as it
                // exists in the file.
                final TableInfo _existingCourseCardGroup = TableInfo.read(_db, "course_card_group");
                // A missing table, an extra or retyped column, a changed key position or a
                // different index all make equals false.
                if (! _infoCourseCardGroup.equals(_existingCourseCardGroup)) {
                    // The message names the table and the entity class and prints both the
                    // expected and the found layout, so a failed migration shows exactly which
                    // part differs.
                    return new RoomOpenHelper.ValidationResult(false, "course_card_group(com.bravano.vvportal.course.datasource.local.CourseCardGroup).\n"
                            + " Expected:\n" + _infoCourseCardGroup + "\n"
                            + " Found:\n" + _existingCourseCardGroup);
                }
                // Five columns for rel_course_lesson_group, with _id as the only key column at
                // position 1.
                final HashMap<String, TableInfo.Column> _columnsRelCourseLessonGroup = new HashMap<String, TableInfo.Column>(5);
                _columnsRelCourseLessonGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseLessonGroup.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseLessonGroup.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseLessonGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseLessonGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseLessonGroup = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRelCourseLessonGroup = new HashSet<TableInfo.Index>(1);
                // Column order in the list matters: an index on (lessonId, bookId) would not match
                // this one.
                _indicesRelCourseLessonGroup.add(new TableInfo.Index("index_rel_course_lesson_group_bookId_lessonId", false, Arrays.asList("bookId", "lessonId")));
                final TableInfo _infoRelCourseLessonGroup = new TableInfo("rel_course_lesson_group", _columnsRelCourseLessonGroup, _foreignKeysRelCourseLessonGroup, _indicesRelCourseLessonGroup);
                final TableInfo _existingRelCourseLessonGroup = TableInfo.read(_db, "rel_course_lesson_group");
                if (! _infoRelCourseLessonGroup.equals(_existingRelCourseLessonGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "rel_course_lesson_group(com.bravano.vvportal.course.datasource.local.RelCourseLessonGroup).\n"
                            + " Expected:\n" + _infoRelCourseLessonGroup + "\n"
                            + " Found:\n" + _existingRelCourseLessonGroup);
                }
                // course_card_item: libraryId is key position 1 and itemId position 2, matching
                // its PRIMARY KEY clause.
                final HashMap<String, TableInfo.Column> _columnsCourseCardItem = new HashMap<String, TableInfo.Column>(16);
                _columnsCourseCardItem.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("itemIdentify", new TableInfo.Column("itemIdentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("signIdf", new TableInfo.Column("signIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("positionStr", new TableInfo.Column("positionStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("zipUrl", new TableInfo.Column("zipUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("frontListenStatus", new TableInfo.Column("frontListenStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("frontRecordTime", new TableInfo.Column("frontRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("frontListenFile", new TableInfo.Column("frontListenFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("backListenStatus", new TableInfo.Column("backListenStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("backRecordTime", new TableInfo.Column("backRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("backListenFile", new TableInfo.Column("backListenFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("front", new TableInfo.Column("front", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("back", new TableInfo.Column("back", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardItem.put("ossPath", new TableInfo.Column("ossPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardItem = new HashSet<TableInfo.ForeignKey>(0);
                // Zero indices expected, so an index created on this table outside this schema
                // would make validation fail.
                final HashSet<TableInfo.Index> _indicesCourseCardItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCourseCardItem = new TableInfo("course_card_item", _columnsCourseCardItem, _foreignKeysCourseCardItem, _indicesCourseCardItem);
                final TableInfo _existingCourseCardItem = TableInfo.read(_db, "course_card_item");
                if (! _infoCourseCardItem.equals(_existingCourseCardItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "course_card_item(com.bravano.vvportal.course.datasource.local.CourseCardItem).\n"
                            + " Expected:\n" + _infoCourseCardItem + "\n"
                            + " Found:\n" + _existingCourseCardItem);
                }
                // rel_course_item_group has four columns, with _id as its sole key column.
                final HashMap<String, TableInfo.Column> _columnsRelCourseItemGroup = new HashMap<String, TableInfo.Column>(4);
                _columnsRelCourseItemGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseItemGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseItemGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRelCourseItemGroup.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseItemGroup = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRelCourseItemGroup = new HashSet<TableInfo.Index>(1);
                // Matches the two-column index created in createAllTables, libraryId first.
                _indicesRelCourseItemGroup.add(new TableInfo.Index("index_rel_course_item_group_libraryId_groupId", false, Arrays.asList("libraryId", "groupId")));
                final TableInfo _infoRelCourseItemGroup = new TableInfo("rel_course_item_group", _columnsRelCourseItemGroup, _foreignKeysRelCourseItemGroup, _indicesRelCourseItemGroup);
                final TableInfo _existingRelCourseItemGroup = TableInfo.read(_db, "rel_course_item_group");
                if (! _infoRelCourseItemGroup.equals(_existingRelCourseItemGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "rel_course_item_group(com.bravano.vvportal.course.datasource.local.RelCourseItemGroup).\n"
                            + " Expected:\n" + _infoRelCourseItemGroup + "\n"
                            + " Found:\n" + _existingRelCourseItemGroup);
                }
                // For course_card_collect, bookId, libraryId, groupId, itemId and time carry
                // position 0, while collectId and userId hold positions 1 and 2.
                final HashMap<String, TableInfo.Column> _columnsCourseCardCollect = new HashMap<String, TableInfo.Column>(7);
                _columnsCourseCardCollect.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardCollect.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardCollect.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardCollect.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardCollect.put("collectId", new TableInfo.Column("collectId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardCollect.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardCollect.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardCollect = new HashSet<TableInfo.ForeignKey>(0);
                // Three separate single-column indices are expected; a combined multi-column index
                // on the same columns would not match.
                final HashSet<TableInfo.Index> _indicesCourseCardCollect = new HashSet<TableInfo.Index>(3);
                _indicesCourseCardCollect.add(new TableInfo.Index("index_course_card_collect_bookId", false, Arrays.asList("bookId")));
                _indicesCourseCardCollect.add(new TableInfo.Index("index_course_card_collect_libraryId", false, Arrays.asList("libraryId")));
                _indicesCourseCardCollect.add(new TableInfo.Index("index_course_card_collect_itemId", false, Arrays.asList("itemId")));
                final TableInfo _infoCourseCardCollect = new TableInfo("course_card_collect", _columnsCourseCardCollect, _foreignKeysCourseCardCollect, _indicesCourseCardCollect);
                final TableInfo _existingCourseCardCollect = TableInfo.read(_db, "course_card_collect");
                if (! _infoCourseCardCollect.equals(_existingCourseCardCollect)) {
                    return new RoomOpenHelper.ValidationResult(false, "course_card_collect(com.bravano.vvportal.course.datasource.local.CourseCardCollect).\n"
                            + " Expected:\n" + _infoCourseCardCollect + "\n"
                            + " Found:\n" + _existingCourseCardCollect);
                }
                // course_lesson_record: courseId and userId form the key in that order.
                final HashMap<String, TableInfo.Column> _columnsCourseLessonRecord = new HashMap<String, TableInfo.Column>(5);
                _columnsCourseLessonRecord.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseLessonRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseLessonRecord.put("unitIndex", new TableInfo.Column("unitIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseLessonRecord.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseLessonRecord.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCourseLessonRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCourseLessonRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCourseLessonRecord = new TableInfo("course_lesson_record", _columnsCourseLessonRecord, _foreignKeysCourseLessonRecord, _indicesCourseLessonRecord);
                final TableInfo _existingCourseLessonRecord = TableInfo.read(_db, "course_lesson_record");
                if (! _infoCourseLessonRecord.equals(_existingCourseLessonRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "course_lesson_record(com.bravano.vvportal.course.datasource.local.CourseLessonRecord).\n"
                            + " Expected:\n" + _infoCourseLessonRecord + "\n"
                            + " Found:\n" + _existingCourseLessonRecord);
                }
                // course_card_record: lessonId at position 3 extends the (courseId, userId) key of
                // course_lesson_record.
                final HashMap<String, TableInfo.Column> _columnsCourseCardRecord = new HashMap<String, TableInfo.Column>(5);
                _columnsCourseCardRecord.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardRecord.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardRecord.put("cardIndex", new TableInfo.Column("cardIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseCardRecord.put("cardSize", new TableInfo.Column("cardSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCourseCardRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCourseCardRecord = new TableInfo("course_card_record", _columnsCourseCardRecord, _foreignKeysCourseCardRecord, _indicesCourseCardRecord);
                final TableInfo _existingCourseCardRecord = TableInfo.read(_db, "course_card_record");
                if (! _infoCourseCardRecord.equals(_existingCourseCardRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "course_card_record(com.bravano.vvportal.course.datasource.local.CourseCardRecord).\n"
                            + " Expected:\n" + _infoCourseCardRecord + "\n"
                            + " Found:\n" + _existingCourseCardRecord);
                }
                // lesson_star: positions 1 to 5 follow the PRIMARY KEY order bookId, userId,
                // examId, libId, lessonId; only starCount sits outside the key.
                final HashMap<String, TableInfo.Column> _columnsLessonStar = new HashMap<String, TableInfo.Column>(6);
                _columnsLessonStar.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStar.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStar.put("examId", new TableInfo.Column("examId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStar.put("libId", new TableInfo.Column("libId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStar.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLessonStar.put("starCount", new TableInfo.Column("starCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLessonStar = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLessonStar = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLessonStar = new TableInfo("lesson_star", _columnsLessonStar, _foreignKeysLessonStar, _indicesLessonStar);
                final TableInfo _existingLessonStar = TableInfo.read(_db, "lesson_star");
                if (! _infoLessonStar.equals(_existingLessonStar)) {
                    return new RoomOpenHelper.ValidationResult(false, "lesson_star(com.bravano.vvportal.course.datasource.local.LessonStar).\n"
                            + " Expected:\n" + _infoLessonStar + "\n"
                            + " Found:\n" + _existingLessonStar);
                }
                // exam_collect: card, test and wrongTest are NOT NULL integers, while the two URL
                // columns may hold null.
                final HashMap<String, TableInfo.Column> _columnsExamCollect = new HashMap<String, TableInfo.Column>(7);
                _columnsExamCollect.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExamCollect.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExamCollect.put("card", new TableInfo.Column("card", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExamCollect.put("test", new TableInfo.Column("test", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExamCollect.put("wrongTest", new TableInfo.Column("wrongTest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExamCollect.put("testUrl", new TableInfo.Column("testUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExamCollect.put("errUrl", new TableInfo.Column("errUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysExamCollect = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesExamCollect = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoExamCollect = new TableInfo("exam_collect", _columnsExamCollect, _foreignKeysExamCollect, _indicesExamCollect);
                final TableInfo _existingExamCollect = TableInfo.read(_db, "exam_collect");
                if (! _infoExamCollect.equals(_existingExamCollect)) {
                    return new RoomOpenHelper.ValidationResult(false, "exam_collect(com.bravano.vvportal.course.datasource.local.ExamCollect).\n"
                            + " Expected:\n" + _infoExamCollect + "\n"
                            + " Found:\n" + _existingExamCollect);
                }
                // Worked example: apiId is put first but carries position 3, because the key is
                // declared as userId (1), bookId (2), apiId (3); swapping these numbers would fail
                // validation against a correctly built table.
                final HashMap<String, TableInfo.Column> _columnsCourseAPITime = new HashMap<String, TableInfo.Column>(4);
                _columnsCourseAPITime.put("apiId", new TableInfo.Column("apiId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseAPITime.put("reqTime", new TableInfo.Column("reqTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseAPITime.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCourseAPITime.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCourseAPITime = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCourseAPITime = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCourseAPITime = new TableInfo("course_api_time", _columnsCourseAPITime, _foreignKeysCourseAPITime, _indicesCourseAPITime);
                final TableInfo _existingCourseAPITime = TableInfo.read(_db, "course_api_time");
                if (! _infoCourseAPITime.equals(_existingCourseAPITime)) {
                    return new RoomOpenHelper.ValidationResult(false, "course_api_time(com.bravano.vvportal.course.datasource.local.CourseAPITime).\n"
                            + " Expected:\n" + _infoCourseAPITime + "\n"
                            + " Found:\n" + _existingCourseAPITime);
                }
                // Reached only when all ten tables matched; the null message is not used for a
                // valid result.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c04771b566d6580333b4b9abbe9ff76b", "94695700550a588eb000b34cb9fb27d0");
        // The helper configuration combines the context and file name from Room's configuration
        // with the callback built above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // Which SQLite implementation opens the file depends on the factory placed in the
        // configuration.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Deletes every row from the ten entity tables while keeping their structure and
     * room_master_table.
     */
    @Override
    public void clearAllTables() {
        // Room's main-thread check runs before any work, so a disallowed call fails without
        // touching the database.
        super.assertNotMainThread();
        // Obtaining the writable database opens it first if needed, which runs the open-helper
        // callbacks above.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Using RoomDatabase's transaction methods makes the ten deletes commit together or
            // not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `course_card_group`");
            _db.execSQL("DELETE FROM `rel_course_lesson_group`");
            _db.execSQL("DELETE FROM `course_card_item`");
            _db.execSQL("DELETE FROM `rel_course_item_group`");
            _db.execSQL("DELETE FROM `course_card_collect`");
            _db.execSQL("DELETE FROM `course_lesson_record`");
            _db.execSQL("DELETE FROM `course_card_record`");
            _db.execSQL("DELETE FROM `lesson_star`");
            _db.execSQL("DELETE FROM `exam_collect`");
            _db.execSQL("DELETE FROM `course_api_time`");
            // Marks the transaction for commit; if any DELETE above throws, this line is skipped
            // and endTransaction rolls all the deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Runs even after a failure, so the transaction is always ended before the file
            // maintenance below.
            super.endTransaction();
            // A FULL checkpoint copies write-ahead-log content into the main file; the returned
            // cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so when a caller still holds an outer
            // transaction the vacuum is skipped and the file keeps its size.
            if (!_db.inTransaction()) {
                // VACUUM rebuilds the file so the space freed by the deletes is returned.
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Tells the invalidation tracker which tables to watch; Room calls this once while setting up
     * the database.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables are mapped, so the map is empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        // No database views are declared, so no view-to-table mapping is needed.
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists the same ten tables that dropAllTables and clearAllTables handle; a table left out
        // here would not trigger observer updates when written.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "course_card_group","rel_course_lesson_group","course_card_item","rel_course_item_group","course_card_collect","course_lesson_record","course_card_record","lesson_star","exam_collect","course_api_time");
    }

    /**
     * Returns the single LessonStarDaoImpl for this database, creating it on the first call.
     */
    @Override
    public LessonStarDao getCardDao() {
        // Fast path: once set, the volatile field is read without taking the lock.
        if (_lessonStarDao != null) {
            return _lessonStarDao;
        } else {
            // Locking on this database serialises first-time creation across the eight getters.
            synchronized(this) {
                // Checked again under the lock because another thread may have created the DAO
                // between the first check and entering the block; without it two instances could
                // be built.
                if(_lessonStarDao == null) {
                    _lessonStarDao = new LessonStarDaoImpl(this);
                }
                return _lessonStarDao;
            }
        }
    }

    /**
     * Returns the single CourseCardItemDaoImpl, built on first use with the same double-checked
     * pattern as getCardDao.
     */
    @Override
    public CourseCardItemDao getTagDao() {
        if (_courseCardItemDao != null) {
            return _courseCardItemDao;
        } else {
            synchronized(this) {
                if(_courseCardItemDao == null) {
                    _courseCardItemDao = new CourseCardItemDaoImpl(this);
                }
                return _courseCardItemDao;
            }
        }
    }

    /**
     * Returns the single CourseCardGroupDaoImpl, built on first use; repeated calls return the
     * same object.
     */
    @Override
    public CourseCardGroupDao getNoteDao() {
        if (_courseCardGroupDao != null) {
            return _courseCardGroupDao;
        } else {
            synchronized(this) {
                if(_courseCardGroupDao == null) {
                    _courseCardGroupDao = new CourseCardGroupDaoImpl(this);
                }
                return _courseCardGroupDao;
            }
        }
    }

    /**
     * Returns the single CourseCardCollectDaoImpl, built on first use under the instance lock.
     */
    @Override
    public CourseCardCollectDao getSyncDao() {
        if (_courseCardCollectDao != null) {
            return _courseCardCollectDao;
        } else {
            synchronized(this) {
                if(_courseCardCollectDao == null) {
                    _courseCardCollectDao = new CourseCardCollectDaoImpl(this);
                }
                return _courseCardCollectDao;
            }
        }
    }

    /**
     * Returns the single ExamCollectDaoImpl, built on first use under the instance lock.
     */
    @Override
    public ExamCollectDao getHistoryDao() {
        if (_examCollectDao != null) {
            return _examCollectDao;
        } else {
            synchronized(this) {
                if(_examCollectDao == null) {
                    _examCollectDao = new ExamCollectDaoImpl(this);
                }
                return _examCollectDao;
            }
        }
    }

    /**
     * Returns the single CourseApiTimeDaoImpl, built on first use under the instance lock.
     */
    @Override
    public CourseApiTimeDao getCacheDao() {
        if (_courseAPITimeDao != null) {
            return _courseAPITimeDao;
        } else {
            synchronized(this) {
                if(_courseAPITimeDao == null) {
                    _courseAPITimeDao = new CourseApiTimeDaoImpl(this);
                }
                return _courseAPITimeDao;
            }
        }
    }

    /**
     * Returns the single CourseLessonRecordDaoImpl, built on first use under the instance lock.
     */
    @Override
    public CourseLessonRecordDao getStatusDao() {
        if (_courseLessonRecordDao != null) {
            return _courseLessonRecordDao;
        } else {
            synchronized(this) {
                if(_courseLessonRecordDao == null) {
                    _courseLessonRecordDao = new CourseLessonRecordDaoImpl(this);
                }
                return _courseLessonRecordDao;
            }
        }
    }

    /**
     * Returns the single CourseCardRecordDaoImpl, built on first use under the instance lock.
     */
    @Override
    public CourseCardRecordDao getSettingDao() {
        if (_courseCardRecordDao != null) {
            return _courseCardRecordDao;
        } else {
            synchronized(this) {
                if(_courseCardRecordDao == null) {
                    _courseCardRecordDao = new CourseCardRecordDaoImpl(this);
                }
                return _courseCardRecordDao;
            }
        }
    }
}
