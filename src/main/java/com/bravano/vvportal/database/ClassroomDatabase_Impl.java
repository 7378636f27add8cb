/*
 * Implements ClassroomDatabase on Room. createOpenHelper supplies a callback that creates eight
 * tables plus Room's master table on first use, drops them on destructive migration, and checks
 * the live schema against an expected description. The same eight table names recur in
 * createAllTables, dropAllTables, onValidateSchema, clearAllTables and the invalidation tracker,
 * so a table added to one has to be added to all of them. Each DAO accessor builds its DAO lazily,
 * at most once per database object, caches it in a volatile field under a lock on this object, and
 * passes it this database.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.database.dao.ClassroomAssetDao;
import com.bravano.vvportal.database.dao.ClassroomAssetDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomBookDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomDownloadDao;
import com.bravano.vvportal.database.dao.ClassroomDownloadDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomMarkDao;
import com.bravano.vvportal.database.dao.ClassroomMarkDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomNoteDao;
import com.bravano.vvportal.database.dao.ClassroomNoteDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomProgressDao;
import com.bravano.vvportal.database.dao.ClassroomProgressDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomQuizDao;
import com.bravano.vvportal.database.dao.ClassroomQuizDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomSyncDao;
import com.bravano.vvportal.database.dao.ClassroomSyncDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The RoomDatabase base class asks this class for its open helper and invalidation tracker while
 * it initializes, and the delegate below fixes the schema version at 1.
 */
public final class ClassroomDatabase_Impl extends ClassroomDatabase {

  /**
   * Each of the eight DAO fields starts null and is filled once by its accessor. Volatile lets the
   * unlocked null check see an instance written by another thread only after it is fully
   * constructed.
   */
  private volatile ClassroomBookDao bookDao;

  /**
   * Holds the ClassroomDownloadDao, filled by classroomDownloadDao().
   */
  private volatile ClassroomDownloadDao refreshDao;

  /**
   * Holds the ClassroomMarkDao, which classroomQuizDao() returns.
   */
  private volatile ClassroomMarkDao progressDao;

  /**
   * Holds the ClassroomNoteDao, filled by classroomNoteDao().
   */
  private volatile ClassroomNoteDao groupDao;

  /**
   * Holds the ClassroomProgressDao, which classroomMarkDao() returns.
   */
  private volatile ClassroomProgressDao templateDao;

  /**
   * Holds the ClassroomQuizDao, which classroomProgressDao() returns.
   */
  private volatile ClassroomQuizDao courseDao;

  /**
   * Holds the ClassroomSyncDao, filled by classroomSyncDao().
   */
  private volatile ClassroomSyncDao userDao;

  /**
   * Holds the ClassroomAssetDao, filled by classroomAssetDao().
   */
  private volatile ClassroomAssetDao expandDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The first hash after the delegate is the identity hash
    // that RoomOpenHelper compares with the value stored in room_master_table when the file opens;
    // the second is accepted as a legacy match. A file holding neither hash makes opening fail
    // with an exception.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_data` (`groupId` INTEGER NOT NULL, `groupName` TEXT, `groupComment` TEXT, `groupPeriodStatus` INTEGER NOT NULL, `groupPeriodDay` INTEGER NOT NULL, `groupPeriodStart` INTEGER NOT NULL, `groupPeriodEnd` INTEGER NOT NULL, `gradeUserCnt` INTEGER NOT NULL, `teacherName` TEXT, `joinTime` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        // classroom_book is keyed on the pair (id, companyId), so the same id under two companies
        // gives two rows, for example (7, 1) and (7, 2).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_book` (`id` INTEGER NOT NULL, `idf` TEXT, `companyId` INTEGER NOT NULL, `companyIdf` TEXT, `name` TEXT, `author` TEXT, `coverUrl` TEXT, `type` INTEGER NOT NULL, `kind` INTEGER NOT NULL, PRIMARY KEY(`id`, `companyId`))");
        // The key is only the autoincrement _id, so nothing stops the same classroomId/bookId
        // pairing from being stored twice. The index covers queries that filter on classroomId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_class_book` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `classroomId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rel_class_book_classroomId` ON `rel_class_book` (`classroomId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_user_class` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rel_user_class_userId` ON `rel_user_class` (`userId`)");
        // Here the key is (userId, bookId, bookCompanyId) without classroomId, so a user holds at
        // most one classroomId per book. Inserting the same triple again conflicts with the
        // existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_user_class_book` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `bookCompanyId`))");
        // Keyed on templateId alone, so a template id can appear once, whatever courseId it
        // carries.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_expand_template` (`courseId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `templateName` TEXT, `templateOrder` INTEGER NOT NULL, `templateDisplay` INTEGER NOT NULL, `templateType` INTEGER NOT NULL, `templateContent` TEXT, `url` TEXT, PRIMARY KEY(`templateId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_expand_template` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rel_course_expand_template_bookId_classroomId` ON `rel_course_expand_template` (`bookId`, `classroomId`)");
        // Stores one time value per (bookId, classroomId) pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_template_refresh_time` (`bookId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `classroomId`))");
        // room_master_table keeps one row under the fixed id 42, and INSERT OR REPLACE overwrites
        // it. The hash written here must equal the identity hash passed to RoomOpenHelper below,
        // or the open-time check fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f5f8a36009eac3584129cc4f58118fef')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `classroom_data`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_book`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_class_book`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_user_class`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_user_class_book`");
        _db.execSQL("DROP TABLE IF EXISTS `course_expand_template`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_expand_template`");
        _db.execSQL("DROP TABLE IF EXISTS `course_template_refresh_time`");
        // mCallbacks holds the callbacks added on the builder and may be null, hence the guard.
        // The index loop calls them in the order they were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsClassroomData = new HashMap<String, TableInfo.Column>(10);
        // The TableInfo.Column arguments are name, SQL type, not-null flag, position in the
        // primary key (0 when outside it), default value and origin. groupId is the only key
        // column, so its position is 1.
        _columnsClassroomData.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupComment", new TableInfo.Column("groupComment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodStatus", new TableInfo.Column("groupPeriodStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodDay", new TableInfo.Column("groupPeriodDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodStart", new TableInfo.Column("groupPeriodStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodEnd", new TableInfo.Column("groupPeriodEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("gradeUserCnt", new TableInfo.Column("gradeUserCnt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("teacherName", new TableInfo.Column("teacherName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("joinTime", new TableInfo.Column("joinTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty sets declare that the expected classroom_data has no foreign keys and no
        // indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomData = new TableInfo("classroom_data", _columnsClassroomData, _foreignKeysClassroomData, _indicesClassroomData);
        final TableInfo _existingClassroomData = TableInfo.read(_db, "classroom_data");
        // A mismatch returns at once, so later tables are not checked and the message names only
        // this table and its entity class.
        if (! _infoClassroomData.equals(_existingClassroomData)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_data(com.bravano.vvportal.entity.ClassroomData).\n"
                  + " Expected:\n" + _infoClassroomData + "\n"
                  + " Found:\n" + _existingClassroomData);
        }
        final HashMap<String, TableInfo.Column> _columnsClassroomBook = new HashMap<String, TableInfo.Column>(9);
        // id at position 1 and companyId at position 2 mirror PRIMARY KEY(id, companyId). Swapping
        // the positions would describe a different key and fail the comparison.
        _columnsClassroomBook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("idf", new TableInfo.Column("idf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("companyIdf", new TableInfo.Column("companyIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("kind", new TableInfo.Column("kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomBook = new TableInfo("classroom_book", _columnsClassroomBook, _foreignKeysClassroomBook, _indicesClassroomBook);
        final TableInfo _existingClassroomBook = TableInfo.read(_db, "classroom_book");
        if (! _infoClassroomBook.equals(_existingClassroomBook)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_book(com.bravano.vvportal.entity.ClassroomBook).\n"
                  + " Expected:\n" + _infoClassroomBook + "\n"
                  + " Found:\n" + _existingClassroomBook);
        }
        final HashMap<String, TableInfo.Column> _columnsRelClassBook = new HashMap<String, TableInfo.Column>(4);
        // _id is expected as a not-null key column at position 1, matching the AUTOINCREMENT
        // column in the CREATE TABLE statement.
        _columnsRelClassBook.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelClassBook.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelClassBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelClassBook.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelClassBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelClassBook = new HashSet<TableInfo.Index>(1);
        // The index name, the non-unique flag and the column list must match the CREATE INDEX
        // statement for this table exactly.
        _indicesRelClassBook.add(new TableInfo.Index("index_rel_class_book_classroomId", false, Arrays.asList("classroomId")));
        final TableInfo _infoRelClassBook = new TableInfo("rel_class_book", _columnsRelClassBook, _foreignKeysRelClassBook, _indicesRelClassBook);
        final TableInfo _existingRelClassBook = TableInfo.read(_db, "rel_class_book");
        if (! _infoRelClassBook.equals(_existingRelClassBook)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_class_book(com.bravano.vvportal.entity.RelClassBook).\n"
                  + " Expected:\n" + _infoRelClassBook + "\n"
                  + " Found:\n" + _existingRelClassBook);
        }
        final HashMap<String, TableInfo.Column> _columnsRelUserClass = new HashMap<String, TableInfo.Column>(3);
        _columnsRelUserClass.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClass.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClass.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelUserClass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelUserClass = new HashSet<TableInfo.Index>(1);
        _indicesRelUserClass.add(new TableInfo.Index("index_rel_user_class_userId", false, Arrays.asList("userId")));
        final TableInfo _infoRelUserClass = new TableInfo("rel_user_class", _columnsRelUserClass, _foreignKeysRelUserClass, _indicesRelUserClass);
        final TableInfo _existingRelUserClass = TableInfo.read(_db, "rel_user_class");
        if (! _infoRelUserClass.equals(_existingRelUserClass)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_user_class(com.bravano.vvportal.entity.RelUserClass).\n"
                  + " Expected:\n" + _infoRelUserClass + "\n"
                  + " Found:\n" + _existingRelUserClass);
        }
        final HashMap<String, TableInfo.Column> _columnsRelUserClassBook = new HashMap<String, TableInfo.Column>(4);
        // Positions 1, 2 and 3 follow PRIMARY KEY(userId, bookId, bookCompanyId). classroomId has
        // 0 because it is outside the key.
        _columnsRelUserClassBook.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClassBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClassBook.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClassBook.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelUserClassBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelUserClassBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelUserClassBook = new TableInfo("rel_user_class_book", _columnsRelUserClassBook, _foreignKeysRelUserClassBook, _indicesRelUserClassBook);
        final TableInfo _existingRelUserClassBook = TableInfo.read(_db, "rel_user_class_book");
        if (! _infoRelUserClassBook.equals(_existingRelUserClassBook)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_user_class_book(com.bravano.vvportal.entity.RelUserClassBook).\n"
                  + " Expected:\n" + _infoRelUserClassBook + "\n"
                  + " Found:\n" + _existingRelUserClassBook);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseExpandTemplate = new HashMap<String, TableInfo.Column>(8);
        _columnsCourseExpandTemplate.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // templateId has position 1 even though courseId is listed first, since templateId alone
        // forms the key.
        _columnsCourseExpandTemplate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateName", new TableInfo.Column("templateName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateOrder", new TableInfo.Column("templateOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateDisplay", new TableInfo.Column("templateDisplay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateType", new TableInfo.Column("templateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateContent", new TableInfo.Column("templateContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseExpandTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseExpandTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseExpandTemplate = new TableInfo("course_expand_template", _columnsCourseExpandTemplate, _foreignKeysCourseExpandTemplate, _indicesCourseExpandTemplate);
        final TableInfo _existingCourseExpandTemplate = TableInfo.read(_db, "course_expand_template");
        if (! _infoCourseExpandTemplate.equals(_existingCourseExpandTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "course_expand_template(com.bravano.vvportal.course.CourseExpandTemplate).\n"
                  + " Expected:\n" + _infoCourseExpandTemplate + "\n"
                  + " Found:\n" + _existingCourseExpandTemplate);
        }
        final HashMap<String, TableInfo.Column> _columnsRelCourseExpandTemplate = new HashMap<String, TableInfo.Column>(4);
        _columnsRelCourseExpandTemplate.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseExpandTemplate.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseExpandTemplate.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseExpandTemplate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseExpandTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelCourseExpandTemplate = new HashSet<TableInfo.Index>(1);
        // The index lists bookId before classroomId, the same order as its CREATE INDEX statement.
        _indicesRelCourseExpandTemplate.add(new TableInfo.Index("index_rel_course_expand_template_bookId_classroomId", false, Arrays.asList("bookId", "classroomId")));
        final TableInfo _infoRelCourseExpandTemplate = new TableInfo("rel_course_expand_template", _columnsRelCourseExpandTemplate, _foreignKeysRelCourseExpandTemplate, _indicesRelCourseExpandTemplate);
        final TableInfo _existingRelCourseExpandTemplate = TableInfo.read(_db, "rel_course_expand_template");
        if (! _infoRelCourseExpandTemplate.equals(_existingRelCourseExpandTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_course_expand_template(com.bravano.vvportal.course.RelCourseExpandTemplate).\n"
                  + " Expected:\n" + _infoRelCourseExpandTemplate + "\n"
                  + " Found:\n" + _existingRelCourseExpandTemplate);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseTemplateRefreshTime = new HashMap<String, TableInfo.Column>(3);
        // The composite key (bookId, classroomId) gives positions 1 and 2, and time is 0.
        _columnsCourseTemplateRefreshTime.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTemplateRefreshTime.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTemplateRefreshTime.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseTemplateRefreshTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseTemplateRefreshTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseTemplateRefreshTime = new TableInfo("course_template_refresh_time", _columnsCourseTemplateRefreshTime, _foreignKeysCourseTemplateRefreshTime, _indicesCourseTemplateRefreshTime);
        final TableInfo _existingCourseTemplateRefreshTime = TableInfo.read(_db, "course_template_refresh_time");
        if (! _infoCourseTemplateRefreshTime.equals(_existingCourseTemplateRefreshTime)) {
          return new RoomOpenHelper.ValidationResult(false, "course_template_refresh_time(com.bravano.vvportal.course.CourseTemplateRefreshTime).\n"
                  + " Expected:\n" + _infoCourseTemplateRefreshTime + "\n"
                  + " Found:\n" + _existingCourseTemplateRefreshTime);
        }
        // Reached only when all eight tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f5f8a36009eac3584129cc4f58118fef", "fcadcd8152b736e3f709550ae02231bd");
    // The SQLite open helper gets the context and file name from the Room configuration and the
    // RoomOpenHelper as its callback. Create, upgrade and open events therefore all pass through
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory carried in the configuration decides which SQLite implementation opens the file;
    // nothing in this class chooses it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
          // All eight deletes share one transaction. If any of them throws,
          // setTransactionSuccessful is skipped and endTransaction rolls back every delete.
          super.beginTransaction();
          _db.execSQL("DELETE FROM `classroom_data`");
          _db.execSQL("DELETE FROM `classroom_book`");
          _db.execSQL("DELETE FROM `rel_class_book`");
          _db.execSQL("DELETE FROM `rel_user_class`");
          _db.execSQL("DELETE FROM `rel_user_class_book`");
          _db.execSQL("DELETE FROM `course_expand_template`");
          _db.execSQL("DELETE FROM `rel_course_expand_template`");
          _db.execSQL("DELETE FROM `course_template_refresh_time`");
          super.setTransactionSuccessful();
      } finally {
          // The finally block runs even after a failed delete. It ends the transaction, then
          // forces a full WAL checkpoint; the cursor returned by query is closed at once because
          // only the checkpoint's side effect is needed.
          super.endTransaction();
          _db.query("PRAGMA wal_checkpoint(FULL)").close();
          // SQLite rejects VACUUM inside a transaction. When a caller already holds an outer
          // transaction, inTransaction is still true and the file is left uncompacted.
          if (!_db.inTransaction()) {
              _db.execSQL("VACUUM");
          }
      }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "classroom_data","classroom_book","rel_class_book","rel_user_class","rel_user_class_book","course_expand_template","rel_course_expand_template","course_template_refresh_time");
  }

  @Override
  public ClassroomBookDao classroomBookDao() {
    if (bookDao != null) {
      return bookDao;
    } else {
      synchronized(this) {
        if(bookDao == null) {
          bookDao = new ClassroomBookDao_Impl(this);
        }
        return bookDao;
      }
    }
  }

  @Override
  public ClassroomDownloadDao classroomDownloadDao() {
    if (refreshDao != null) {
      return refreshDao;
    } else {
      synchronized(this) {
        if(refreshDao == null) {
          refreshDao = new ClassroomDownloadDao_Impl(this);
        }
        return refreshDao;
      }
    }
  }

  @Override
  public ClassroomNoteDao classroomNoteDao() {
    if (groupDao != null) {
      return groupDao;
    } else {
      synchronized(this) {
        if(groupDao == null) {
          groupDao = new ClassroomNoteDao_Impl(this);
        }
        return groupDao;
      }
    }
  }

  @Override
  public ClassroomMarkDao classroomQuizDao() {
    if (progressDao != null) {
      return progressDao;
    } else {
      synchronized(this) {
        if(progressDao == null) {
          progressDao = new ClassroomMarkDao_Impl(this);
        }
        return progressDao;
      }
    }
  }

  @Override
  public ClassroomQuizDao classroomProgressDao() {
    if (courseDao != null) {
      return courseDao;
    } else {
      synchronized(this) {
        if(courseDao == null) {
          courseDao = new ClassroomQuizDao_Impl(this);
        }
        return courseDao;
      }
    }
  }

  @Override
  public ClassroomProgressDao classroomMarkDao() {
    if (templateDao != null) {
      return templateDao;
    } else {
      synchronized(this) {
        if(templateDao == null) {
          templateDao = new ClassroomProgressDao_Impl(this);
        }
        return templateDao;
      }
    }
  }

  @Override
  public ClassroomSyncDao classroomSyncDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new ClassroomSyncDao_Impl(this);
        }
        return userDao;
      }
    }
  }

  @Override
  public ClassroomAssetDao classroomAssetDao() {
    if (expandDao != null) {
      return expandDao;
    } else {
      synchronized(this) {
        if(expandDao == null) {
          expandDao = new ClassroomAssetDao_Impl(this);
        }
        return expandDao;
      }
    }
  }
}
