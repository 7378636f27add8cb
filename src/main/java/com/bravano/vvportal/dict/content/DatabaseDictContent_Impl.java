/*
 * Defines the Room database that backs the dictionary content. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and checks ten tables, and records an identity hash
 * so that a later open can detect a changed schema. Opening the database stores the handle and
 * starts the InvalidationTracker, which watches the same ten tables listed in
 * createInvalidationTracker. Three DAO getters each build one DAO bound to this database on first
 * use, and every caller shares that instance afterwards. clearAllTables deletes every row inside
 * one transaction and then compacts the file.
 */
package com.bravano.vvportal.dict.content;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.dict.content.dao.AlphaSectionIndexDao;
import com.bravano.vvportal.dict.content.dao.AlphaSectionIndexDaoImpl;
import com.bravano.vvportal.dict.content.dao.SearchDao;
import com.bravano.vvportal.dict.content.dao.SearchDaoImpl;
import com.bravano.vvportal.dict.content.dao.XmlContentDao;
import com.bravano.vvportal.dict.content.dao.XmlContentDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete Room database class for DatabaseDictContent. The schema it builds, drops, checks and
 * tracks must stay the same across createAllTables, dropAllTables, onValidateSchema,
 * clearAllTables and createInvalidationTracker.
 */
public final class DatabaseDictContent_Impl extends DatabaseDictContent {
  /**
   * DAO returned by getEntryDao, created on first request. It is volatile so a thread that skips
   * the lock in the getter still sees a fully built instance.
   */
  private volatile AlphaSectionIndexDao indexDao;

  /**
   * DAO returned by getWordDao. It is created lazily and is volatile for the same unlocked fast
   * path.
   */
  private volatile SearchDao phraseDao;

  /**
   * DAO returned by getIndexDao. It is created lazily and is volatile for the same unlocked fast
   * path.
   */
  private volatile XmlContentDao translationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 1. A file stored with a different version triggers
    // Room's migration handling before the delegate's validation runs.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each row has an alpha key plus three offset and size pairs, for index, example and
        // phrase data. All six numeric columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tAlphaSectionIndex` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alpha` TEXT, `indexOffset` INTEGER NOT NULL, `indexSize` INTEGER NOT NULL, `exampleOffset` INTEGER NOT NULL, `exampleSize` INTEGER NOT NULL, `phraseOffset` INTEGER NOT NULL, `phraseSize` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tEntry` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `value` TEXT, `homograph` INTEGER NOT NULL, `isHomograph` INTEGER NOT NULL)");
        // COLLATE NOCASE on wordValue makes equality and ordering on that column ignore ASCII
        // letter case, so lookups in tExample match regardless of how the query is capitalised.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tExample` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wordValue` TEXT COLLATE NOCASE, `showWordValue` TEXT, `translationValue` TEXT, `entryXId` INTEGER NOT NULL, `offsetXId` INTEGER NOT NULL, `refId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tHgXmlContent` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entryId` TEXT, `xmlContent` TEXT)");
        // Non-unique index used for lookups by entryId. Its name and column must match the Index
        // declared for tHgXmlContent in onValidateSchema, or validation fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `entry_id_index` ON `tHgXmlContent` (`entryId`)");
        // tIndex is the widest table. Like tExample and tPhraseIndex, it points at other rows
        // through its XId columns, such as entryXId, translationXId and offsetXId, with no
        // declared foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tIndex` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wordValue` TEXT COLLATE NOCASE, `entryXId` INTEGER NOT NULL, `translationXId` INTEGER NOT NULL, `offsetXId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `refId` TEXT, `prtId` TEXT, `posg` TEXT, `isName` INTEGER NOT NULL)");
        // The offset_id_index and word_value_index indices are both checked by name in
        // onValidateSchema. Renaming either one here without renaming it there makes an existing
        // database fail validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `offset_id_index` ON `tIndex` (`offsetXId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `word_value_index` ON `tIndex` (`wordValue`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tInflection` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `inflection` TEXT, `infgName` TEXT)");
        // Each tOffset row describes a slice of a named file through dataOffset and dataSize.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tOffset` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dataOffset` INTEGER NOT NULL, `dataSize` INTEGER NOT NULL, `fileName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tPhrase` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phrase` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tPhraseIndex` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wordValue` TEXT COLLATE NOCASE, `phraseXId` INTEGER NOT NULL, `translationXId` INTEGER NOT NULL, `offsetXId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `refId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tTranslation` (`XId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `translation` TEXT, `searchValue` TEXT)");
        // Room keeps its own master table alongside the content tables. It is neither dropped nor
        // cleared by the methods below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the first hash string passed to RoomOpenHelper after the
        // delegate. On open, Room compares the two to decide whether the file matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a96a8da51a361ee6528d31f13ad05d0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tAlphaSectionIndex`");
        _db.execSQL("DROP TABLE IF EXISTS `tEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `tExample`");
        _db.execSQL("DROP TABLE IF EXISTS `tHgXmlContent`");
        _db.execSQL("DROP TABLE IF EXISTS `tIndex`");
        _db.execSQL("DROP TABLE IF EXISTS `tInflection`");
        _db.execSQL("DROP TABLE IF EXISTS `tOffset`");
        _db.execSQL("DROP TABLE IF EXISTS `tPhrase`");
        _db.execSQL("DROP TABLE IF EXISTS `tPhraseIndex`");
        _db.execSQL("DROP TABLE IF EXISTS `tTranslation`");
        // mCallbacks may be null when no callbacks were registered, so each notification loop
        // guards against it. The index loop visits the callbacks in registration order.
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
        // The handle must be stored before the tracker is initialised and before callbacks run, so
        // any of them that queries through this database sees an open connection.
        mDatabase = _db;
        // Sets up change tracking on this connection so that queries observing the ten tables are
        // notified when rows change.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS synchronisation triggers before migration steps run, so a migration does
        // not fire stale triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTAlphaSectionIndex = new HashMap<String, TableInfo.Column>(8);
        // The Column arguments are name, SQL type, not-null flag, primary-key position and default
        // value. Here 1 marks XId as the first and only key column, while 0 elsewhere means the
        // column is not part of the key.
        _columnsTAlphaSectionIndex.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTAlphaSectionIndex.put("alpha", new TableInfo.Column("alpha", "TEXT", false, 0, null, 1));
        _columnsTAlphaSectionIndex.put("indexOffset", new TableInfo.Column("indexOffset", "INTEGER", true, 0, null, 1));
        _columnsTAlphaSectionIndex.put("indexSize", new TableInfo.Column("indexSize", "INTEGER", true, 0, null, 1));
        _columnsTAlphaSectionIndex.put("exampleOffset", new TableInfo.Column("exampleOffset", "INTEGER", true, 0, null, 1));
        _columnsTAlphaSectionIndex.put("exampleSize", new TableInfo.Column("exampleSize", "INTEGER", true, 0, null, 1));
        _columnsTAlphaSectionIndex.put("phraseOffset", new TableInfo.Column("phraseOffset", "INTEGER", true, 0, null, 1));
        _columnsTAlphaSectionIndex.put("phraseSize", new TableInfo.Column("phraseSize", "INTEGER", true, 0, null, 1));
        // The empty sets declare that this table has no foreign keys and no indices in the
        // expected schema.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTAlphaSectionIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTAlphaSectionIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTAlphaSectionIndex = new TableInfo("tAlphaSectionIndex", _columnsTAlphaSectionIndex, _foreignKeysTAlphaSectionIndex, _indicesTAlphaSectionIndex);
        // Reads the columns, foreign keys and indices of the table as they exist in the opened
        // file. The result is what the expected definition is compared against.
        final TableInfo _existingTAlphaSectionIndex = TableInfo.read(_db, "tAlphaSectionIndex");
        if (!_infoTAlphaSectionIndex.equals(_existingTAlphaSectionIndex)) {
          // The failure message carries the bean class name and both descriptions, so a mismatch
          // reported at open time shows exactly which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "tAlphaSectionIndex(com.bravano.vvportal.dict.content.bean.AlphaBean).\n"
                  + " Expected:\n" + _infoTAlphaSectionIndex + "\n"
                  + " Found:\n" + _existingTAlphaSectionIndex);
        }
        final HashMap<String, TableInfo.Column> _columnsTEntry = new HashMap<String, TableInfo.Column>(5);
        _columnsTEntry.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTEntry.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsTEntry.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsTEntry.put("homograph", new TableInfo.Column("homograph", "INTEGER", true, 0, null, 1));
        _columnsTEntry.put("isHomograph", new TableInfo.Column("isHomograph", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEntry = new TableInfo("tEntry", _columnsTEntry, _foreignKeysTEntry, _indicesTEntry);
        final TableInfo _existingTEntry = TableInfo.read(_db, "tEntry");
        if (!_infoTEntry.equals(_existingTEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "tEntry(com.bravano.vvportal.dict.content.bean.EntryBean).\n"
                  + " Expected:\n" + _infoTEntry + "\n"
                  + " Found:\n" + _existingTEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsTExample = new HashMap<String, TableInfo.Column>(7);
        _columnsTExample.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTExample.put("wordValue", new TableInfo.Column("wordValue", "TEXT", false, 0, null, 1));
        _columnsTExample.put("showWordValue", new TableInfo.Column("showWordValue", "TEXT", false, 0, null, 1));
        _columnsTExample.put("translationValue", new TableInfo.Column("translationValue", "TEXT", false, 0, null, 1));
        _columnsTExample.put("entryXId", new TableInfo.Column("entryXId", "INTEGER", true, 0, null, 1));
        _columnsTExample.put("offsetXId", new TableInfo.Column("offsetXId", "INTEGER", true, 0, null, 1));
        _columnsTExample.put("refId", new TableInfo.Column("refId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTExample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTExample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTExample = new TableInfo("tExample", _columnsTExample, _foreignKeysTExample, _indicesTExample);
        final TableInfo _existingTExample = TableInfo.read(_db, "tExample");
        if (!_infoTExample.equals(_existingTExample)) {
          return new RoomOpenHelper.ValidationResult(false, "tExample(com.bravano.vvportal.dict.content.bean.ExampleBean).\n"
                  + " Expected:\n" + _infoTExample + "\n"
                  + " Found:\n" + _existingTExample);
        }
        final HashMap<String, TableInfo.Column> _columnsTHgXmlContent = new HashMap<String, TableInfo.Column>(3);
        _columnsTHgXmlContent.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTHgXmlContent.put("entryId", new TableInfo.Column("entryId", "TEXT", false, 0, null, 1));
        _columnsTHgXmlContent.put("xmlContent", new TableInfo.Column("xmlContent", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTHgXmlContent = new HashSet<TableInfo.ForeignKey>(0);
        // The set is sized for the one index that createAllTables adds to tHgXmlContent.
        final HashSet<TableInfo.Index> _indicesTHgXmlContent = new HashSet<TableInfo.Index>(1);
        // The second argument, false, matches the plain CREATE INDEX, which is not UNIQUE.
        _indicesTHgXmlContent.add(new TableInfo.Index("entry_id_index", false, Arrays.asList("entryId")));
        final TableInfo _infoTHgXmlContent = new TableInfo("tHgXmlContent", _columnsTHgXmlContent, _foreignKeysTHgXmlContent, _indicesTHgXmlContent);
        final TableInfo _existingTHgXmlContent = TableInfo.read(_db, "tHgXmlContent");
        if (!_infoTHgXmlContent.equals(_existingTHgXmlContent)) {
          return new RoomOpenHelper.ValidationResult(false, "tHgXmlContent(com.bravano.vvportal.dict.content.bean.HgXmlContentBean).\n"
                  + " Expected:\n" + _infoTHgXmlContent + "\n"
                  + " Found:\n" + _existingTHgXmlContent);
        }
        final HashMap<String, TableInfo.Column> _columnsTIndex = new HashMap<String, TableInfo.Column>(10);
        _columnsTIndex.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        // The COLLATE NOCASE on wordValue does not appear in this Column description. Only name,
        // type, nullability and key position are compared here.
        _columnsTIndex.put("wordValue", new TableInfo.Column("wordValue", "TEXT", false, 0, null, 1));
        _columnsTIndex.put("entryXId", new TableInfo.Column("entryXId", "INTEGER", true, 0, null, 1));
        _columnsTIndex.put("translationXId", new TableInfo.Column("translationXId", "INTEGER", true, 0, null, 1));
        _columnsTIndex.put("offsetXId", new TableInfo.Column("offsetXId", "INTEGER", true, 0, null, 1));
        _columnsTIndex.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTIndex.put("refId", new TableInfo.Column("refId", "TEXT", false, 0, null, 1));
        _columnsTIndex.put("prtId", new TableInfo.Column("prtId", "TEXT", false, 0, null, 1));
        _columnsTIndex.put("posg", new TableInfo.Column("posg", "TEXT", false, 0, null, 1));
        _columnsTIndex.put("isName", new TableInfo.Column("isName", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTIndex = new HashSet<TableInfo.ForeignKey>(0);
        // Both tIndex indices are listed, so a file missing either one, or holding one under
        // another name, fails validation.
        final HashSet<TableInfo.Index> _indicesTIndex = new HashSet<TableInfo.Index>(2);
        _indicesTIndex.add(new TableInfo.Index("offset_id_index", false, Arrays.asList("offsetXId")));
        _indicesTIndex.add(new TableInfo.Index("word_value_index", false, Arrays.asList("wordValue")));
        final TableInfo _infoTIndex = new TableInfo("tIndex", _columnsTIndex, _foreignKeysTIndex, _indicesTIndex);
        final TableInfo _existingTIndex = TableInfo.read(_db, "tIndex");
        if (!_infoTIndex.equals(_existingTIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "tIndex(com.bravano.vvportal.dict.content.bean.IndexBean).\n"
                  + " Expected:\n" + _infoTIndex + "\n"
                  + " Found:\n" + _existingTIndex);
        }
        final HashMap<String, TableInfo.Column> _columnsTInflection = new HashMap<String, TableInfo.Column>(3);
        _columnsTInflection.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTInflection.put("inflection", new TableInfo.Column("inflection", "TEXT", false, 0, null, 1));
        _columnsTInflection.put("infgName", new TableInfo.Column("infgName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTInflection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTInflection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTInflection = new TableInfo("tInflection", _columnsTInflection, _foreignKeysTInflection, _indicesTInflection);
        final TableInfo _existingTInflection = TableInfo.read(_db, "tInflection");
        if (!_infoTInflection.equals(_existingTInflection)) {
          return new RoomOpenHelper.ValidationResult(false, "tInflection(com.bravano.vvportal.dict.content.bean.InflectionBean).\n"
                  + " Expected:\n" + _infoTInflection + "\n"
                  + " Found:\n" + _existingTInflection);
        }
        // tOffset is checked with four columns, and only fileName may hold null.
        final HashMap<String, TableInfo.Column> _columnsTOffset = new HashMap<String, TableInfo.Column>(4);
        _columnsTOffset.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTOffset.put("dataOffset", new TableInfo.Column("dataOffset", "INTEGER", true, 0, null, 1));
        _columnsTOffset.put("dataSize", new TableInfo.Column("dataSize", "INTEGER", true, 0, null, 1));
        _columnsTOffset.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTOffset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTOffset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTOffset = new TableInfo("tOffset", _columnsTOffset, _foreignKeysTOffset, _indicesTOffset);
        final TableInfo _existingTOffset = TableInfo.read(_db, "tOffset");
        if (!_infoTOffset.equals(_existingTOffset)) {
          return new RoomOpenHelper.ValidationResult(false, "tOffset(com.bravano.vvportal.dict.content.bean.OffsetBean).\n"
                  + " Expected:\n" + _infoTOffset + "\n"
                  + " Found:\n" + _existingTOffset);
        }
        final HashMap<String, TableInfo.Column> _columnsTPhrase = new HashMap<String, TableInfo.Column>(2);
        _columnsTPhrase.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTPhrase.put("phrase", new TableInfo.Column("phrase", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTPhrase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTPhrase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTPhrase = new TableInfo("tPhrase", _columnsTPhrase, _foreignKeysTPhrase, _indicesTPhrase);
        final TableInfo _existingTPhrase = TableInfo.read(_db, "tPhrase");
        if (!_infoTPhrase.equals(_existingTPhrase)) {
          return new RoomOpenHelper.ValidationResult(false, "tPhrase(com.bravano.vvportal.dict.content.bean.PhraseBean).\n"
                  + " Expected:\n" + _infoTPhrase + "\n"
                  + " Found:\n" + _existingTPhrase);
        }
        final HashMap<String, TableInfo.Column> _columnsTPhraseIndex = new HashMap<String, TableInfo.Column>(7);
        _columnsTPhraseIndex.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTPhraseIndex.put("wordValue", new TableInfo.Column("wordValue", "TEXT", false, 0, null, 1));
        _columnsTPhraseIndex.put("phraseXId", new TableInfo.Column("phraseXId", "INTEGER", true, 0, null, 1));
        _columnsTPhraseIndex.put("translationXId", new TableInfo.Column("translationXId", "INTEGER", true, 0, null, 1));
        _columnsTPhraseIndex.put("offsetXId", new TableInfo.Column("offsetXId", "INTEGER", true, 0, null, 1));
        _columnsTPhraseIndex.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTPhraseIndex.put("refId", new TableInfo.Column("refId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTPhraseIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTPhraseIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTPhraseIndex = new TableInfo("tPhraseIndex", _columnsTPhraseIndex, _foreignKeysTPhraseIndex, _indicesTPhraseIndex);
        final TableInfo _existingTPhraseIndex = TableInfo.read(_db, "tPhraseIndex");
        if (!_infoTPhraseIndex.equals(_existingTPhraseIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "tPhraseIndex(com.bravano.vvportal.dict.content.bean.PhraseIndexBean).\n"
                  + " Expected:\n" + _infoTPhraseIndex + "\n"
                  + " Found:\n" + _existingTPhraseIndex);
        }
        // tTranslation is the last table checked. Reaching its end means all ten tables matched.
        final HashMap<String, TableInfo.Column> _columnsTTranslation = new HashMap<String, TableInfo.Column>(3);
        _columnsTTranslation.put("XId", new TableInfo.Column("XId", "INTEGER", true, 1, null, 1));
        _columnsTTranslation.put("translation", new TableInfo.Column("translation", "TEXT", false, 0, null, 1));
        _columnsTTranslation.put("searchValue", new TableInfo.Column("searchValue", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTTranslation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTTranslation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTTranslation = new TableInfo("tTranslation", _columnsTTranslation, _foreignKeysTTranslation, _indicesTTranslation);
        final TableInfo _existingTTranslation = TableInfo.read(_db, "tTranslation");
        if (!_infoTTranslation.equals(_existingTTranslation)) {
          return new RoomOpenHelper.ValidationResult(false, "tTranslation(com.bravano.vvportal.dict.content.bean.TranslationBean).\n"
                  + " Expected:\n" + _infoTTranslation + "\n"
                  + " Found:\n" + _existingTTranslation);
        }
        // A passing result with no message tells RoomOpenHelper that the schema is usable as it
        // stands.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7a96a8da51a361ee6528d31f13ad05d0", "b6270c7cdd27e5c252f42911982a3047");
    // Wraps the RoomOpenHelper callback into a SQLite helper configuration that uses the database
    // name and context supplied in Room's configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory taken from Room's configuration decides which SQLite helper implementation is
    // built. This method only supplies the configuration for it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
          // All ten DELETEs run in a single transaction, so either every table is emptied or, if
          // one statement throws, endTransaction rolls all of them back.
          super.beginTransaction();
          _db.execSQL("DELETE FROM `tAlphaSectionIndex`");
          _db.execSQL("DELETE FROM `tEntry`");
          _db.execSQL("DELETE FROM `tExample`");
          _db.execSQL("DELETE FROM `tHgXmlContent`");
          _db.execSQL("DELETE FROM `tIndex`");
          _db.execSQL("DELETE FROM `tInflection`");
          _db.execSQL("DELETE FROM `tOffset`");
          _db.execSQL("DELETE FROM `tPhrase`");
          _db.execSQL("DELETE FROM `tPhraseIndex`");
          _db.execSQL("DELETE FROM `tTranslation`");
          super.setTransactionSuccessful();
      } finally {
          // endTransaction runs whether or not the deletes succeeded. The cleanup that follows
          // therefore also runs after a failure.
          super.endTransaction();
          _db.query("PRAGMA wal_checkpoint(FULL)").close();
          // VACUUM cannot run inside a transaction. The check skips it when the caller had an
          // outer transaction still open, in which case the file is not compacted.
          if (!_db.inTransaction()) {
              _db.execSQL("VACUUM");
          }
      }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tAlphaSectionIndex","tEntry","tExample","tHgXmlContent","tIndex","tInflection","tOffset","tPhrase","tPhraseIndex","tTranslation");
  }

  @Override
  public AlphaSectionIndexDao getEntryDao() {
    if (indexDao != null) {
      return indexDao;
    } else {
      synchronized(this) {
        if(indexDao == null) {
          indexDao = new AlphaSectionIndexDaoImpl(this);
        }
        return indexDao;
      }
    }
  }

  @Override
  public SearchDao getWordDao() {
    if (phraseDao != null) {
      return phraseDao;
    } else {
      synchronized(this) {
        if(phraseDao == null) {
          phraseDao = new SearchDaoImpl(this);
        }
        return phraseDao;
      }
    }
  }

  @Override
  public XmlContentDao getIndexDao() {
    if (translationDao != null) {
      return translationDao;
    } else {
      synchronized(this) {
        if(translationDao == null) {
          translationDao = new XmlContentDaoImpl(this);
        }
        return translationDao;
      }
    }
  }
}
