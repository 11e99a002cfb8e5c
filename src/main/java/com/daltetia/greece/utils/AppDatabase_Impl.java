/*
 * Supplies the concrete database behind AppDatabase: it creates and drops the eleven entity
 * tables, checks an existing file against the expected columns, tracks table changes and hands out
 * DAO implementations. createOpenHelper wraps a RoomOpenHelper delegate in the configured
 * SupportSQLiteOpenHelper, which calls back into createAllTables, onCreate, onOpen, the migration
 * hooks and onValidateSchema as the file is opened. The same table list appears in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so a change to any entity has to be matched in all of them. Each DAO is built lazily, once per
 * database object, under that object's lock.
 */
package com.daltetia.greece.utils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.daltetia.greece.interfaces.ChapterDao;
import com.daltetia.greece.interfaces.CourseHomeDao;
import com.daltetia.greece.interfaces.DownloadDao;
import com.daltetia.greece.interfaces.FeatureDao;
import com.daltetia.greece.interfaces.LessionHomeDao;
import com.daltetia.greece.interfaces.MeditationDao;
import com.daltetia.greece.interfaces.MeditationPlayedDao;
import com.daltetia.greece.interfaces.MeditationStateDao;
import com.daltetia.greece.interfaces.PurchaseDao;
import com.daltetia.greece.interfaces.PurchaseModelDao;
import com.daltetia.greece.interfaces.SleepDao;
import com.daltetia.greece.interfaces.ChapterDao_Impl;
import com.daltetia.greece.interfaces.CourseHomeDao_Impl;
import com.daltetia.greece.interfaces.DownloadDao_Impl;
import com.daltetia.greece.interfaces.FeatureDao_Impl;
import com.daltetia.greece.interfaces.LessionHomeDao_Impl;
import com.daltetia.greece.interfaces.MeditationDao_Impl;
import com.daltetia.greece.interfaces.MeditationPlayedDao_Impl;
import com.daltetia.greece.interfaces.MeditationStateDao_Impl;
import com.daltetia.greece.interfaces.PurchaseDao_Impl;
import com.daltetia.greece.interfaces.PurchaseModelDao_Impl;
import com.daltetia.greece.interfaces.SleepDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase (schema version 1), found by Room.databaseBuilder by its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field below starts null and is assigned once by its accessor. volatile makes the
  // accessor's unlocked first read see a DAO that another thread has fully built.
  private volatile ChapterDao _chapterDao;

  private volatile CourseHomeDao _courseHomeDao;

  private volatile DownloadDao _downloadDao;

  private volatile FeatureDao _featureDao;

  private volatile LessionHomeDao _lessionHomeDao;

  private volatile MeditationDao _meditationDao;

  private volatile MeditationPlayedDao _meditationPlayedDao;

  private volatile MeditationStateDao _meditationStateDao;

  private volatile PurchaseDao _purchaseDao;

  private volatile PurchaseModelDao _purchaseModelDao;

  // Follows the same lazy pattern as the other DAO fields and is filled by sleepDao.
  private volatile SleepDao _sleepDao;

  // RoomDatabase calls this while it applies the builder's configuration. The method only builds
  // the helper; the callbacks inside run later, when a connection is first opened through it.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, the version given in @Database, and the open helper
    // compares it with the version stored in the file to decide whether to create, migrate or just
    // open. The hash strings passed at the end are checked against room_master_table on each open,
    // and the first of them is the value createAllTables writes there.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // chapterId is the lone INTEGER primary key, so SQLite treats it as the rowid, and a row
        // inserted with a null chapterId gets a generated id instead of failing. The same holds
        // for courseId, lessonId, meditateId, meditationId, stateId and sleepId below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChapterModel` (`chapterId` INTEGER, `courseId` INTEGER, `title` TEXT, `subTitle` TEXT, `fileUrl` TEXT, `textChapter` TEXT, `fileType` TEXT, `minute` TEXT, `second` TEXT, `completed` TEXT, PRIMARY KEY(`chapterId`))");
        // Column order here does not need to match the validation maps further down, because
        // onValidateSchema compares columns by name, together with their type, NOT NULL and key
        // membership.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CourseHomeModel` (`courseId` INTEGER, `home` INTEGER, `backgroundImage` TEXT, `title` TEXT, `subTitle` TEXT, `paidFree` TEXT, `fileType` TEXT, `previewFile` TEXT, `previewText` TEXT, `courseDescription` TEXT, PRIMARY KEY(`courseId`))");
        // The key is the text column fileName, declared NOT NULL. fileId is an ordinary nullable
        // INTEGER, so it is neither generated nor unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadFileModel` (`fileId` INTEGER, `title` TEXT, `subTitle` TEXT, `fileName` TEXT NOT NULL, `fileType` TEXT, `imageFile` TEXT, `modelName` TEXT, `audioFilePath` TEXT, PRIMARY KEY(`fileName`))");
        // Keyed on the pair (id, fromTable), both NOT NULL, so one id may appear once for each
        // fromTable value: rows (7, A) and (7, B) can coexist, while a second (7, A) conflicts.
        // displayOnHome is also NOT NULL, unlike most columns in these tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeaturedModel` (`backgroundImage` TEXT, `description` TEXT, `displayOnHome` INTEGER NOT NULL, `fileType` TEXT, `fileUrl` TEXT, `fromTable` TEXT NOT NULL, `id` INTEGER NOT NULL, `paidFree` TEXT, `previewText` TEXT, `subTitle` TEXT, `timer` INTEGER, `title` TEXT, PRIMARY KEY(`id`, `fromTable`))");
        // fetured, home and downloadId are nullable INTEGER columns. minute and second are TEXT,
        // so any duration arithmetic has to parse them first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LessonHomeModel` (`lessonId` INTEGER, `lessonNo` TEXT, `lessonName` TEXT, `paidFree` TEXT, `audioFile` TEXT, `minute` TEXT, `second` TEXT, `imageFile` TEXT, `fetured` INTEGER, `home` INTEGER, `downloadId` INTEGER, PRIMARY KEY(`lessonId`))");
        // fav is the only NOT NULL column here and cannot hold null, while popUp and every other
        // column may.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeditationModel` (`meditateId` INTEGER, `title` TEXT, `subTitle` TEXT, `audioFile` TEXT, `type` TEXT, `color` TEXT, `minute` TEXT, `second` TEXT, `downloadId` INTEGER, `fav` INTEGER NOT NULL, `popUp` INTEGER, `popupText` TEXT, PRIMARY KEY(`meditateId`))");
        // The meditation id is the key, so a meditation has at most one row in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeditationPlayedModel` (`meditationId` INTEGER, `played` INTEGER, PRIMARY KEY(`meditationId`))");
        // stateId is the key, and customerId is a plain nullable column, so nothing in the schema
        // stops several state rows for the same customer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeditationStateModel` (`currentStreak` INTEGER, `customerId` INTEGER, `lastPlayed` INTEGER, `longestStreak` INTEGER, `minuteMeditated` INTEGER, `stateId` INTEGER, `totalSessions` INTEGER, `userDateTime` TEXT, PRIMARY KEY(`stateId`))");
        // With AUTOINCREMENT, SQLite records the largest id used in sqlite_sequence and never
        // reuses one: if rows 1 to 3 are inserted and row 3 is deleted, the next insert gets 4,
        // not 3.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CachedPurchase` (`data` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // orderId, a NOT NULL text column, is the key, so each order id has at most one row.
        // purchaseTime and purchaseState are nullable INTEGER columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PurchaseModel` (`acknowledged` INTEGER, `packageName` TEXT, `purchaseState` INTEGER, `purchaseTime` INTEGER, `productId` TEXT, `orderId` TEXT NOT NULL, `purchaseToken` TEXT, PRIMARY KEY(`orderId`))");
        // displayOnHome is NOT NULL here, as in FeaturedModel; every other column, sleepId
        // included, accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SleepModel` (`sleepId` INTEGER, `title` TEXT, `subTitle` TEXT, `audioType` TEXT, `paidFree` TEXT, `audioFile` TEXT, `minute` TEXT, `second` TEXT, `imageFile` TEXT, `fetured` INTEGER, `home` INTEGER, `timer` INTEGER, `displayOnHome` INTEGER NOT NULL, PRIMARY KEY(`sleepId`))");
        // room_master_table is created outside the entity list, so dropAllTables leaves it in
        // place and clearAllTables does not empty it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row with the same id, so repeated runs leave one hash
        // row rather than adding more. RoomOpenHelper reads that hash back on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c72b39c6da50523e603b6ec8af49b74f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ChapterModel`");
        _db.execSQL("DROP TABLE IF EXISTS `CourseHomeModel`");
        _db.execSQL("DROP TABLE IF EXISTS `DownloadFileModel`");
        _db.execSQL("DROP TABLE IF EXISTS `FeaturedModel`");
        _db.execSQL("DROP TABLE IF EXISTS `LessonHomeModel`");
        _db.execSQL("DROP TABLE IF EXISTS `MeditationModel`");
        _db.execSQL("DROP TABLE IF EXISTS `MeditationPlayedModel`");
        _db.execSQL("DROP TABLE IF EXISTS `MeditationStateModel`");
        _db.execSQL("DROP TABLE IF EXISTS `CachedPurchase`");
        _db.execSQL("DROP TABLE IF EXISTS `PurchaseModel`");
        _db.execSQL("DROP TABLE IF EXISTS `SleepModel`");
        // mCallbacks holds the callbacks given to the builder and is null when none were added.
        // They hear onDestructiveMigration only after all the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection for RoomDatabase, then sets up the invalidation tracker on
        // it. The callbacks run last, so they see an initialised database.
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
        // Removes Room's FTS content-sync triggers before migrations run. None of these entities
        // uses FTS, so normally nothing is found to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the ten columns put next. The Column arguments are name,
        // type affinity, NOT NULL flag, position in the primary key (1-based, 0 when the column is
        // not part of it) and default value, which is null here.
        final HashMap<String, TableInfo.Column> _columnsChapterModel = new HashMap<String, TableInfo.Column>(10);
        // chapterId is nullable with key position 1, matching PRIMARY KEY(`chapterId`) in
        // createAllTables. If the two disagreed, files made by that create statement would fail
        // validation.
        _columnsChapterModel.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("courseId", new TableInfo.Column("courseId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("fileUrl", new TableInfo.Column("fileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("textChapter", new TableInfo.Column("textChapter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("minute", new TableInfo.Column("minute", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("second", new TableInfo.Column("second", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterModel.put("completed", new TableInfo.Column("completed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These sets are empty because createAllTables makes no foreign keys or indices; any added
        // there must also appear here to match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapterModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChapterModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChapterModel = new TableInfo("ChapterModel", _columnsChapterModel, _foreignKeysChapterModel, _indicesChapterModel);
        final TableInfo _existingChapterModel = TableInfo.read(_db, "ChapterModel");
        // Columns are compared by name, so their order does not matter, along with type affinity,
        // NOT NULL and primary-key membership. Foreign keys are compared too.
        if (!_infoChapterModel.equals(_existingChapterModel)) {
          // The message names the table and its entity class and prints both descriptions, which
          // is what appears in the thrown exception.
          return new RoomOpenHelper.ValidationResult(false, "ChapterModel(com.daltetia.greece.model.ChapterModel).\n"
                  + " Expected:\n" + _infoChapterModel + "\n"
                  + " Found:\n" + _existingChapterModel);
        }
        // CourseHomeModel has ten columns, with courseId alone as the key in position 1 and every
        // column nullable.
        final HashMap<String, TableInfo.Column> _columnsCourseHomeModel = new HashMap<String, TableInfo.Column>(10);
        _columnsCourseHomeModel.put("courseId", new TableInfo.Column("courseId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("home", new TableInfo.Column("home", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("paidFree", new TableInfo.Column("paidFree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("previewFile", new TableInfo.Column("previewFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("previewText", new TableInfo.Column("previewText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseHomeModel.put("courseDescription", new TableInfo.Column("courseDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseHomeModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseHomeModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseHomeModel = new TableInfo("CourseHomeModel", _columnsCourseHomeModel, _foreignKeysCourseHomeModel, _indicesCourseHomeModel);
        final TableInfo _existingCourseHomeModel = TableInfo.read(_db, "CourseHomeModel");
        if (!_infoCourseHomeModel.equals(_existingCourseHomeModel)) {
          return new RoomOpenHelper.ValidationResult(false, "CourseHomeModel(com.daltetia.greece.model.CourseHomeModel).\n"
                  + " Expected:\n" + _infoCourseHomeModel + "\n"
                  + " Found:\n" + _existingCourseHomeModel);
        }
        // Capacity 8 matches the eight DownloadFileModel columns.
        final HashMap<String, TableInfo.Column> _columnsDownloadFileModel = new HashMap<String, TableInfo.Column>(8);
        _columnsDownloadFileModel.put("fileId", new TableInfo.Column("fileId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadFileModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadFileModel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // fileName is the only NOT NULL column and holds key position 1, while fileId has position
        // 0, mirroring the TEXT key declared in createAllTables.
        _columnsDownloadFileModel.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadFileModel.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadFileModel.put("imageFile", new TableInfo.Column("imageFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadFileModel.put("modelName", new TableInfo.Column("modelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadFileModel.put("audioFilePath", new TableInfo.Column("audioFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadFileModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadFileModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadFileModel = new TableInfo("DownloadFileModel", _columnsDownloadFileModel, _foreignKeysDownloadFileModel, _indicesDownloadFileModel);
        final TableInfo _existingDownloadFileModel = TableInfo.read(_db, "DownloadFileModel");
        if (!_infoDownloadFileModel.equals(_existingDownloadFileModel)) {
          return new RoomOpenHelper.ValidationResult(false, "DownloadFileModel(com.daltetia.greece.model.DownloadFileModel).\n"
                  + " Expected:\n" + _infoDownloadFileModel + "\n"
                  + " Found:\n" + _existingDownloadFileModel);
        }
        // FeaturedModel has twelve columns, three of them NOT NULL: displayOnHome, fromTable and
        // id.
        final HashMap<String, TableInfo.Column> _columnsFeaturedModel = new HashMap<String, TableInfo.Column>(12);
        _columnsFeaturedModel.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("displayOnHome", new TableInfo.Column("displayOnHome", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("fileUrl", new TableInfo.Column("fileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key positions follow PRIMARY KEY(`id`, `fromTable`), with id first and fromTable second,
        // not the order of the put calls. The map is keyed by column name, so put order never
        // matters.
        _columnsFeaturedModel.put("fromTable", new TableInfo.Column("fromTable", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("paidFree", new TableInfo.Column("paidFree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("previewText", new TableInfo.Column("previewText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("timer", new TableInfo.Column("timer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeaturedModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeaturedModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeaturedModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeaturedModel = new TableInfo("FeaturedModel", _columnsFeaturedModel, _foreignKeysFeaturedModel, _indicesFeaturedModel);
        final TableInfo _existingFeaturedModel = TableInfo.read(_db, "FeaturedModel");
        if (!_infoFeaturedModel.equals(_existingFeaturedModel)) {
          return new RoomOpenHelper.ValidationResult(false, "FeaturedModel(com.daltetia.greece.model.FeaturedModel).\n"
                  + " Expected:\n" + _infoFeaturedModel + "\n"
                  + " Found:\n" + _existingFeaturedModel);
        }
        // LessonHomeModel has eleven nullable columns with lessonId as the key. The column names
        // must equal those in createAllTables, fetured and downloadId included.
        final HashMap<String, TableInfo.Column> _columnsLessonHomeModel = new HashMap<String, TableInfo.Column>(11);
        _columnsLessonHomeModel.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("lessonNo", new TableInfo.Column("lessonNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("lessonName", new TableInfo.Column("lessonName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("paidFree", new TableInfo.Column("paidFree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("audioFile", new TableInfo.Column("audioFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("minute", new TableInfo.Column("minute", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("second", new TableInfo.Column("second", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("imageFile", new TableInfo.Column("imageFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("fetured", new TableInfo.Column("fetured", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("home", new TableInfo.Column("home", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonHomeModel.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonHomeModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonHomeModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonHomeModel = new TableInfo("LessonHomeModel", _columnsLessonHomeModel, _foreignKeysLessonHomeModel, _indicesLessonHomeModel);
        final TableInfo _existingLessonHomeModel = TableInfo.read(_db, "LessonHomeModel");
        if (!_infoLessonHomeModel.equals(_existingLessonHomeModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LessonHomeModel(com.daltetia.greece.model.LessonHomeModel).\n"
                  + " Expected:\n" + _infoLessonHomeModel + "\n"
                  + " Found:\n" + _existingLessonHomeModel);
        }
        // MeditationModel has twelve columns with meditateId as the key.
        final HashMap<String, TableInfo.Column> _columnsMeditationModel = new HashMap<String, TableInfo.Column>(12);
        _columnsMeditationModel.put("meditateId", new TableInfo.Column("meditateId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("audioFile", new TableInfo.Column("audioFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("minute", new TableInfo.Column("minute", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("second", new TableInfo.Column("second", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // fav is the NOT NULL column, matching `fav` INTEGER NOT NULL in createAllTables.
        _columnsMeditationModel.put("fav", new TableInfo.Column("fav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("popUp", new TableInfo.Column("popUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationModel.put("popupText", new TableInfo.Column("popupText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeditationModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeditationModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeditationModel = new TableInfo("MeditationModel", _columnsMeditationModel, _foreignKeysMeditationModel, _indicesMeditationModel);
        final TableInfo _existingMeditationModel = TableInfo.read(_db, "MeditationModel");
        if (!_infoMeditationModel.equals(_existingMeditationModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MeditationModel(com.daltetia.greece.model.MeditationModel).\n"
                  + " Expected:\n" + _infoMeditationModel + "\n"
                  + " Found:\n" + _existingMeditationModel);
        }
        // MeditationPlayedModel has only meditationId as the key and played.
        final HashMap<String, TableInfo.Column> _columnsMeditationPlayedModel = new HashMap<String, TableInfo.Column>(2);
        _columnsMeditationPlayedModel.put("meditationId", new TableInfo.Column("meditationId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationPlayedModel.put("played", new TableInfo.Column("played", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeditationPlayedModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeditationPlayedModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeditationPlayedModel = new TableInfo("MeditationPlayedModel", _columnsMeditationPlayedModel, _foreignKeysMeditationPlayedModel, _indicesMeditationPlayedModel);
        final TableInfo _existingMeditationPlayedModel = TableInfo.read(_db, "MeditationPlayedModel");
        if (!_infoMeditationPlayedModel.equals(_existingMeditationPlayedModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MeditationPlayedModel(com.daltetia.greece.model.MeditationPlayedModel).\n"
                  + " Expected:\n" + _infoMeditationPlayedModel + "\n"
                  + " Found:\n" + _existingMeditationPlayedModel);
        }
        // stateId is put sixth but is the key column in position 1; the map order plays no part.
        final HashMap<String, TableInfo.Column> _columnsMeditationStateModel = new HashMap<String, TableInfo.Column>(8);
        _columnsMeditationStateModel.put("currentStreak", new TableInfo.Column("currentStreak", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("customerId", new TableInfo.Column("customerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("lastPlayed", new TableInfo.Column("lastPlayed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("longestStreak", new TableInfo.Column("longestStreak", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("minuteMeditated", new TableInfo.Column("minuteMeditated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("stateId", new TableInfo.Column("stateId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("totalSessions", new TableInfo.Column("totalSessions", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeditationStateModel.put("userDateTime", new TableInfo.Column("userDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeditationStateModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeditationStateModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeditationStateModel = new TableInfo("MeditationStateModel", _columnsMeditationStateModel, _foreignKeysMeditationStateModel, _indicesMeditationStateModel);
        final TableInfo _existingMeditationStateModel = TableInfo.read(_db, "MeditationStateModel");
        if (!_infoMeditationStateModel.equals(_existingMeditationStateModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MeditationStateModel(com.daltetia.greece.model.MeditationStateModel).\n"
                  + " Expected:\n" + _infoMeditationStateModel + "\n"
                  + " Found:\n" + _existingMeditationStateModel);
        }
        final HashMap<String, TableInfo.Column> _columnsCachedPurchase = new HashMap<String, TableInfo.Column>(2);
        _columnsCachedPurchase.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is NOT NULL with key position 1. TableInfo does not record AUTOINCREMENT, so only
        // these attributes are checked.
        _columnsCachedPurchase.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedPurchase = new TableInfo("CachedPurchase", _columnsCachedPurchase, _foreignKeysCachedPurchase, _indicesCachedPurchase);
        final TableInfo _existingCachedPurchase = TableInfo.read(_db, "CachedPurchase");
        if (!_infoCachedPurchase.equals(_existingCachedPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "CachedPurchase(com.daltetia.greece.model.CachedPurchase).\n"
                  + " Expected:\n" + _infoCachedPurchase + "\n"
                  + " Found:\n" + _existingCachedPurchase);
        }
        // PurchaseModel has seven columns, with orderId as its only key and only NOT NULL column.
        final HashMap<String, TableInfo.Column> _columnsPurchaseModel = new HashMap<String, TableInfo.Column>(7);
        _columnsPurchaseModel.put("acknowledged", new TableInfo.Column("acknowledged", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchaseModel.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchaseModel.put("purchaseState", new TableInfo.Column("purchaseState", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchaseModel.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchaseModel.put("productId", new TableInfo.Column("productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // orderId is the NOT NULL text key in position 1.
        _columnsPurchaseModel.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchaseModel.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchaseModel = new TableInfo("PurchaseModel", _columnsPurchaseModel, _foreignKeysPurchaseModel, _indicesPurchaseModel);
        final TableInfo _existingPurchaseModel = TableInfo.read(_db, "PurchaseModel");
        if (!_infoPurchaseModel.equals(_existingPurchaseModel)) {
          return new RoomOpenHelper.ValidationResult(false, "PurchaseModel(com.daltetia.greece.model.PurchaseModel).\n"
                  + " Expected:\n" + _infoPurchaseModel + "\n"
                  + " Found:\n" + _existingPurchaseModel);
        }
        // SleepModel has thirteen columns keyed by sleepId.
        final HashMap<String, TableInfo.Column> _columnsSleepModel = new HashMap<String, TableInfo.Column>(13);
        _columnsSleepModel.put("sleepId", new TableInfo.Column("sleepId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("audioType", new TableInfo.Column("audioType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("paidFree", new TableInfo.Column("paidFree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("audioFile", new TableInfo.Column("audioFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("minute", new TableInfo.Column("minute", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("second", new TableInfo.Column("second", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("imageFile", new TableInfo.Column("imageFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("fetured", new TableInfo.Column("fetured", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("home", new TableInfo.Column("home", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepModel.put("timer", new TableInfo.Column("timer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // displayOnHome is NOT NULL, as in createAllTables; the other twelve columns are nullable,
        // with sleepId as the key.
        _columnsSleepModel.put("displayOnHome", new TableInfo.Column("displayOnHome", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepModel = new TableInfo("SleepModel", _columnsSleepModel, _foreignKeysSleepModel, _indicesSleepModel);
        final TableInfo _existingSleepModel = TableInfo.read(_db, "SleepModel");
        if (!_infoSleepModel.equals(_existingSleepModel)) {
          return new RoomOpenHelper.ValidationResult(false, "SleepModel(com.daltetia.greece.model.SleepModel).\n"
                  + " Expected:\n" + _infoSleepModel + "\n"
                  + " Found:\n" + _existingSleepModel);
        }
        // Reached only when all eleven tables match, so RoomOpenHelper proceeds without error.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c72b39c6da50523e603b6ec8af49b74f", "6228c77cb996b8ad273e54212a407883");
    // Builds the SQLite helper configuration from the context and the name given to the builder,
    // which is app_database for AppDatabase. It attaches the RoomOpenHelper callback so that
    // SQLite create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // configuration.sqliteOpenHelperFactory is the factory chosen on the builder, which is the
    // framework one by default; AppDatabase sets none.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ChapterModel","CourseHomeModel","DownloadFileModel","FeaturedModel","LessonHomeModel","MeditationModel","MeditationPlayedModel","MeditationStateModel","CachedPurchase","PurchaseModel","SleepModel");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless main-thread queries are allowed. AppDatabase allows
    // them, so the check passes on any thread.
    super.assertNotMainThread();
    // Takes the writable connection before the transaction starts. Opening it may itself run
    // creation or migration through the delegate above.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The eleven DELETEs succeed or fail together: if one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the earlier ones.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ChapterModel`");
      _db.execSQL("DELETE FROM `CourseHomeModel`");
      _db.execSQL("DELETE FROM `DownloadFileModel`");
      _db.execSQL("DELETE FROM `FeaturedModel`");
      _db.execSQL("DELETE FROM `LessonHomeModel`");
      _db.execSQL("DELETE FROM `MeditationModel`");
      _db.execSQL("DELETE FROM `MeditationPlayedModel`");
      _db.execSQL("DELETE FROM `MeditationStateModel`");
      _db.execSQL("DELETE FROM `CachedPurchase`");
      _db.execSQL("DELETE FROM `PurchaseModel`");
      _db.execSQL("DELETE FROM `SleepModel`");
      // Success is marked only after all eleven deletes, so endTransaction then commits.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when a DELETE throws.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions are in the main file before
      // VACUUM rebuilds it and gives freed pages back to the file system.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller was already in an outer transaction,
      // endTransaction closed only the nested level, so the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChapterDao.class, ChapterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CourseHomeDao.class, CourseHomeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DownloadDao.class, DownloadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeatureDao.class, FeatureDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LessionHomeDao.class, LessionHomeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MeditationDao.class, MeditationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MeditationPlayedDao.class, MeditationPlayedDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MeditationStateDao.class, MeditationStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PurchaseDao.class, PurchaseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PurchaseModelDao.class, PurchaseModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepDao.class, SleepDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public ChapterDao chapterDao() {
    if (_chapterDao != null) {
      return _chapterDao;
    } else {
      synchronized(this) {
        if(_chapterDao == null) {
          _chapterDao = new ChapterDao_Impl(this);
        }
        return _chapterDao;
      }
    }
  }

  @Override
  public CourseHomeDao courseHomeDao() {
    if (_courseHomeDao != null) {
      return _courseHomeDao;
    } else {
      synchronized(this) {
        if(_courseHomeDao == null) {
          _courseHomeDao = new CourseHomeDao_Impl(this);
        }
        return _courseHomeDao;
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }

  @Override
  public FeatureDao featureDao() {
    if (_featureDao != null) {
      return _featureDao;
    } else {
      synchronized(this) {
        if(_featureDao == null) {
          _featureDao = new FeatureDao_Impl(this);
        }
        return _featureDao;
      }
    }
  }

  @Override
  public LessionHomeDao lessionHomeDao() {
    if (_lessionHomeDao != null) {
      return _lessionHomeDao;
    } else {
      synchronized(this) {
        if(_lessionHomeDao == null) {
          _lessionHomeDao = new LessionHomeDao_Impl(this);
        }
        return _lessionHomeDao;
      }
    }
  }

  @Override
  public MeditationDao meditationDao() {
    if (_meditationDao != null) {
      return _meditationDao;
    } else {
      synchronized(this) {
        if(_meditationDao == null) {
          _meditationDao = new MeditationDao_Impl(this);
        }
        return _meditationDao;
      }
    }
  }

  @Override
  public MeditationPlayedDao meditationPlayedDao() {
    if (_meditationPlayedDao != null) {
      return _meditationPlayedDao;
    } else {
      synchronized(this) {
        if(_meditationPlayedDao == null) {
          _meditationPlayedDao = new MeditationPlayedDao_Impl(this);
        }
        return _meditationPlayedDao;
      }
    }
  }

  @Override
  public MeditationStateDao meditationStateDao() {
    if (_meditationStateDao != null) {
      return _meditationStateDao;
    } else {
      synchronized(this) {
        if(_meditationStateDao == null) {
          _meditationStateDao = new MeditationStateDao_Impl(this);
        }
        return _meditationStateDao;
      }
    }
  }

  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }

  @Override
  public PurchaseModelDao purchaseModelDao() {
    if (_purchaseModelDao != null) {
      return _purchaseModelDao;
    } else {
      synchronized(this) {
        if(_purchaseModelDao == null) {
          _purchaseModelDao = new PurchaseModelDao_Impl(this);
        }
        return _purchaseModelDao;
      }
    }
  }

  @Override
  public SleepDao sleepDao() {
    if (_sleepDao != null) {
      return _sleepDao;
    } else {
      synchronized(this) {
        if(_sleepDao == null) {
          _sleepDao = new SleepDao_Impl(this);
        }
        return _sleepDao;
      }
    }
  }
}
