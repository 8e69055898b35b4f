/*
 * Room database holding one table, GeoFence, at schema version 1. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, migrates and validates that table, and passes it
 * to the configured SQLite helper factory. Each raw SQL statement goes through New Relic's
 * SQLiteInstrumentation when the handle is a platform SQLiteDatabase and runs directly otherwise.
 * The invalidation tracker watches GeoFence, and geoFenceDao hands out one lazily built DAO that
 * all callers share.
 */
package com.melmetro.sdk.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@Instrumented
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a DAO published inside the synchronized block in geoFenceDao is seen fully built
   * by threads that read it without locking.
   */
  private volatile GeoFenceDao _geoFenceDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version; the two hash strings passed after it let
    // RoomOpenHelper check the identity hash stored in room_master_table against this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The instanceof test picks the instrumented path only for platform SQLiteDatabase
        // handles, since SQLiteInstrumentation takes that type; other SupportSQLiteDatabase
        // implementations run the statement themselves.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `GeoFence` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `GeoFence` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        // Records this schema's identity hash in the single row with id 42; INSERT OR REPLACE
        // keeps it to one row when tables are recreated.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6555163220cb137e89cdf0a7bbd9e319')");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6555163220cb137e89cdf0a7bbd9e319')");
        }
      }

      // Drops only GeoFence, leaving room_master_table, then tells each registered callback of the
      // destructive migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `GeoFence`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `GeoFence`");
        }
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
        // The open handle is stored before the invalidation tracker is set up on it and before
        // user callbacks run, so callbacks see a ready database.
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
        // Clears full-text-search sync triggers before any migration runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected GeoFence layout and compares it with what TableInfo.read finds on
      // disk; in each Column, true marks NOT NULL and the fourth argument is the primary-key
      // position, 1 for id and 0 for the others.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsGeoFence = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsGeoFence.put("latitude", new androidx.room.util.TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsGeoFence.put("longitude", new androidx.room.util.TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsGeoFence.put("radius", new androidx.room.util.TableInfo.Column("radius", "INTEGER", true, 0, null, 1));
        _columnsGeoFence.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysGeoFence = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesGeoFence = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoGeoFence = new androidx.room.util.TableInfo("GeoFence", _columnsGeoFence, _foreignKeysGeoFence, _indicesGeoFence);
        final androidx.room.util.TableInfo _existingGeoFence = androidx.room.util.TableInfo.read(_db, "GeoFence");
        // On a mismatch the open fails with a message listing both layouts, so a missing radius
        // column shows under Expected but not under Found.
        if (!_infoGeoFence.equals(_existingGeoFence)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoFence(com.melmetro.sdk.sensor.GeoFence).\n"
                  + " Expected:\n" + _infoGeoFence + "\n"
                  + " Found:\n" + _existingGeoFence);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6555163220cb137e89cdf0a7bbd9e319", "aa86602fd2543508c7955dc9c4fe7dfb");
    // The helper opens the database under configuration.name and reports its lifecycle events to
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only direct writes to GeoFence invalidate observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GeoFence");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Platform databases go through the New Relic instrumentation wrapper
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `GeoFence`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `GeoFence`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages into the main file
      // so VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer one.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GeoFenceDao.class, GeoFenceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * No auto-migrations exist at version 1, so an empty list is returned and the spec map goes
   * unused.
   */
  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      @NonNull Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecsMap) {
    List<androidx.room.migration.Migration> _autoMigrations = Arrays.asList(new androidx.room.migration.Migration[0]);
    return _autoMigrations;
  }

  @Override
  public GeoFenceDao geoFenceDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // inside the lock stops two threads from each building a DAO.
    if (_geoFenceDao != null) {
      return _geoFenceDao;
    } else {
      synchronized(this) {
        if(_geoFenceDao == null) {
          _geoFenceDao = new GeoFenceDao_Impl(this);
        }
        return _geoFenceDao;
      }
    }
  }
}
