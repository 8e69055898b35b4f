/*
 * Defines the Room database for three tables, SnapshotTask, SnapshotProbe and FileImageStatus, at
 * schema version 3, and hands out one lazily built DAO per table. createOpenHelper wraps a
 * delegate that creates, drops, validates and opens the schema inside a RoomOpenHelper, and Room
 * drives those hooks as the file is created, migrated or opened. onOpen stores the open database
 * and starts the invalidation tracker for the tables listed in createInvalidationTracker. Each DAO
 * is built with this database instance. Every SQL statement goes either through
 * SQLiteInstrumentation or straight to execSQL, depending on the database object's runtime type.
 */
package com.melrario.camera.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import app.imagestatus.db.FileImageStatusDao;
import app.imagestatus.db.FileImageStatusDaoImpl;
import app.imagestatus.db.SnapshotProbeDao;
import app.imagestatus.db.SnapshotProbeDaoImpl;
import app.imagestatus.db.SnapshotTaskDao;
import app.imagestatus.db.SnapshotTaskDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation whose schema hooks, table tracking, bulk clearing and cached DAO
 * getters all act on the three tables declared below.
 */
@Instrumented
@SuppressWarnings({"unchecked", "deprecation"})
public final class SceneSdkDB_Impl extends SceneSdkDB {
  // Cached SnapshotTaskDaoImpl returned by imageDao; volatile so the unsynchronized null check in
  // the getter sees a fully built instance published by another thread.
  public volatile SnapshotTaskDaoImpl invalidationDao;

  // Cached SnapshotProbeDaoImpl returned by sceneDao, published the same double-checked way.
  public volatile SnapshotProbeDaoImpl snapshotProbeDao;

  // Cached FileImageStatusDaoImpl returned by probeDao, published the same double-checked way.
  public volatile FileImageStatusDaoImpl fileImageStatusDao;

  // Wraps the schema delegate in a RoomOpenHelper callback and asks the configured factory for the
  // helper that will own the database file.
  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 given to the delegate is the schema version; the two strings after the delegate are
    // the identity hashes Room checks against room_master_table, and the first is the same literal
    // createAllTables writes there.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Builds the schema on a fresh file; each CREATE uses IF NOT EXISTS, so an existing table is
      // left alone. Column types and NOT NULL flags here must match onValidateSchema, or
      // validation fails right after creation.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Each statement is routed by runtime type: a framework SQLiteDatabase goes through
        // SQLiteInstrumentation.execSQL, any other SupportSQLiteDatabase through its own execSQL;
        // both paths run the same SQL text.
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("CREATE TABLE IF NOT EXISTS `SnapshotTask` (`sceneUid` TEXT NOT NULL, `images_row_count` INTEGER NOT NULL, `add_row_on_next_image` INTEGER NOT NULL, PRIMARY KEY(`sceneUid`))");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `SnapshotTask` (`sceneUid` TEXT NOT NULL, `images_row_count` INTEGER NOT NULL, `add_row_on_next_image` INTEGER NOT NULL, PRIMARY KEY(`sceneUid`))");
        if (!((Object) db instanceof SQLiteDatabase)) {
          // angle is the only column in the three tables without NOT NULL, matching the nullable
          // REAL column validated below.
          db.execSQL("CREATE TABLE IF NOT EXISTS `SnapshotProbe` (`imageUid` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `thumbnailPath` TEXT NOT NULL, `sceneUid` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `retakeTimeStamp` INTEGER NOT NULL, `position` INTEGER NOT NULL, `orientation` TEXT NOT NULL, `angle` REAL, `posmTags` TEXT NOT NULL, PRIMARY KEY(`imageUid`))");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `SnapshotProbe` (`imageUid` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `thumbnailPath` TEXT NOT NULL, `sceneUid` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `retakeTimeStamp` INTEGER NOT NULL, `position` INTEGER NOT NULL, `orientation` TEXT NOT NULL, `angle` REAL, `posmTags` TEXT NOT NULL, PRIMARY KEY(`imageUid`))");
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("CREATE TABLE IF NOT EXISTS `FileImageStatus` (`file` TEXT NOT NULL, `imageProcessStatus` TEXT NOT NULL, PRIMARY KEY(`file`))");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `FileImageStatus` (`file` TEXT NOT NULL, `imageProcessStatus` TEXT NOT NULL, PRIMARY KEY(`file`))");
        if (!((Object) db instanceof SQLiteDatabase)) {
          // room_master_table keeps a single row; INSERT OR REPLACE at id 42 overwrites that row
          // instead of adding a second one when creation runs again.
          db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6abd97348ec1030962f126c336687026')");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6abd97348ec1030962f126c336687026')");
      }

      // Used for destructive migration: drops the three data tables but not room_master_table,
      // then notifies each registered callback. IF EXISTS makes a missing table a no-op.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `SnapshotTask`");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `SnapshotTask`");
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `SnapshotProbe`");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `SnapshotProbe`");
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `FileImageStatus`");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `FileImageStatus`");
        // mCallbacks is null when no callbacks were registered, so it is checked before the loop,
        // which calls each callback in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Only forwards to callbacks; the tables themselves were already made by createAllTables.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set first so the invalidation tracker and the callbacks that follow all see
        // the opened database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Drops any FTS sync triggers before a migration runs; the schema here declares no FTS
      // tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs restoring after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares the live schema with what the entities expect, one table at a time, and returns
      // at the first mismatch with both forms in the message; the result is valid only when all
      // three tables match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsSnapshotTask = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type affinity, NOT NULL flag, primary-key position, default
        // and origin: sceneUid is TEXT, NOT NULL and the first key column (1), while 0 marks a
        // column outside the key.
        _columnsSnapshotTask.put("sceneUid", new TableInfo.Column("sceneUid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotTask.put("images_row_count", new TableInfo.Column("images_row_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotTask.put("add_row_on_next_image", new TableInfo.Column("add_row_on_next_image", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table is expected to have none, since
        // TableInfo.equals takes them into account.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshotTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshotTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshotTask = new TableInfo("SnapshotTask", _columnsSnapshotTask, _foreignKeysSnapshotTask, _indicesSnapshotTask);
        // TableInfo.read collects the columns, keys and indices actually present in the open file
        // under this table name.
        final TableInfo _existingSnapshotTask = TableInfo.read(db, "SnapshotTask");
        if (!_infoSnapshotTask.equals(_existingSnapshotTask)) {
          // The message names the table and its entity class and prints the expected and found
          // schemas so a mismatch can be diagnosed.
          return new RoomOpenHelper.ValidationResult(false, "SnapshotTask(com.melrario.camera.db.SnapshotTask).\n"
                  + " Expected:\n" + _infoSnapshotTask + "\n"
                  + " Found:\n" + _existingSnapshotTask);
        }
        // Initial capacity 10 matches the ten columns put below.
        final HashMap<String, TableInfo.Column> _columnsSnapshotProbe = new HashMap<String, TableInfo.Column>(10);
        _columnsSnapshotProbe.put("imageUid", new TableInfo.Column("imageUid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("imagePath", new TableInfo.Column("imagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("thumbnailPath", new TableInfo.Column("thumbnailPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("sceneUid", new TableInfo.Column("sceneUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("retakeTimeStamp", new TableInfo.Column("retakeTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("orientation", new TableInfo.Column("orientation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false here matches the CREATE statement's `angle` REAL with no NOT NULL;
        // changing either side alone breaks validation.
        _columnsSnapshotProbe.put("angle", new TableInfo.Column("angle", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotProbe.put("posmTags", new TableInfo.Column("posmTags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshotProbe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshotProbe = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshotProbe = new TableInfo("SnapshotProbe", _columnsSnapshotProbe, _foreignKeysSnapshotProbe, _indicesSnapshotProbe);
        final TableInfo _existingSnapshotProbe = TableInfo.read(db, "SnapshotProbe");
        if (!_infoSnapshotProbe.equals(_existingSnapshotProbe)) {
          return new RoomOpenHelper.ValidationResult(false, "SnapshotProbe(com.melrario.camera.db.SnapshotProbe).\n"
                  + " Expected:\n" + _infoSnapshotProbe + "\n"
                  + " Found:\n" + _existingSnapshotProbe);
        }
        final HashMap<String, TableInfo.Column> _columnsFileImageStatus = new HashMap<String, TableInfo.Column>(2);
        _columnsFileImageStatus.put("file", new TableInfo.Column("file", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileImageStatus.put("imageProcessStatus", new TableInfo.Column("imageProcessStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileImageStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileImageStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileImageStatus = new TableInfo("FileImageStatus", _columnsFileImageStatus, _foreignKeysFileImageStatus, _indicesFileImageStatus);
        final TableInfo _existingFileImageStatus = TableInfo.read(db, "FileImageStatus");
        if (!_infoFileImageStatus.equals(_existingFileImageStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "FileImageStatus(com.melrario.camera.db.FileImageStatus).\n"
                  + " Expected:\n" + _infoFileImageStatus + "\n"
                  + " Found:\n" + _existingFileImageStatus);
        }
        // Reached only after all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6abd97348ec1030962f126c336687026", "966f3cb0eeefe94586fa94f846ab8072");
    // The helper configuration takes the context and file name from Room's configuration and the
    // callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration chooses the concrete helper implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers the three tables for change tracking; there are no shadow tables or views, so both
  // maps are empty.
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SnapshotTask","SnapshotProbe","FileImageStatus");
  }

  // Empties all three tables in one transaction and then reclaims file space; the tables
  // themselves are kept.
  @Override
  public final void clearAllTables() {
    // Room's check throws when called on the main thread, before any database work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `SnapshotTask`");
      } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `SnapshotTask`");
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `SnapshotProbe`");
      } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `SnapshotProbe`");
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `FileImageStatus`");
      } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `FileImageStatus`");
      // Marks the transaction for commit; if a DELETE throws, this is skipped and endTransaction
      // rolls back all three deletes together.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes logged changes back into the main file; the returned cursor
      // is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open; when called inside one, the rows are deleted but the space is not reclaimed
      // here.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
      }
    }
  }

  // No auto migrations are declared, so the list is empty whatever specs are passed in.
  @Override
  public final List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Empty because no auto-migration spec classes are required.
  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Maps each DAO interface to the type converters it needs; all three lists are empty.
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SnapshotTaskDao.class, Collections.emptyList());
    _typeConvertersMap.put(SnapshotProbeDao.class, Collections.emptyList());
    _typeConvertersMap.put(FileImageStatusDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  // Returns the FileImageStatusDao, built once on first use. The unsynchronized read serves later
  // calls quickly; the second null check inside the lock stops two threads that both saw null from
  // building two instances.
  @Override
  public final FileImageStatusDao probeDao() {
    if (fileImageStatusDao != null) {
      return fileImageStatusDao;
    } else {
      synchronized(this) {
        if(fileImageStatusDao == null) {
          fileImageStatusDao = new FileImageStatusDaoImpl(this);
        }
        return fileImageStatusDao;
      }
    }
  }

  // Same lazy, lock-guarded construction for the SnapshotProbeDao held in snapshotProbeDao.
  @Override
  public final SnapshotProbeDao sceneDao() {
    if (snapshotProbeDao != null) {
      return snapshotProbeDao;
    } else {
      synchronized(this) {
        if(snapshotProbeDao == null) {
          snapshotProbeDao = new SnapshotProbeDaoImpl(this);
        }
        return snapshotProbeDao;
      }
    }
  }

  // Same lazy, lock-guarded construction for the SnapshotTaskDao, cached in the field
  // invalidationDao.
  @Override
  public final SnapshotTaskDao imageDao() {
    if (invalidationDao != null) {
      return invalidationDao;
    } else {
      synchronized(this) {
        if(invalidationDao == null) {
          invalidationDao = new SnapshotTaskDaoImpl(this);
        }
        return invalidationDao;
      }
    }
  }
}
