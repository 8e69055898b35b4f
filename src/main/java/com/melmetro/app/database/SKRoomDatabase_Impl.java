/*
 * Room database for a single `chains` table at schema version 3. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates the table and records the schema
 * identity hash, then builds the SQLite helper from the configuration. createInvalidationTracker
 * watches the same table, and getLogDao lazily builds one shared DAO. Each SQL statement goes
 * through SQLiteInstrumentation when the database object is a framework SQLiteDatabase, and
 * through execSQL on the Room wrapper otherwise.
 */
package com.melmetro.app.database;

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
import com.melmetro.app.database.chainInfo.ChainDao_Impl;
import com.melmetro.app.database.chainInfo.ChainInfoDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains the implementation of the Room DB.  All of the abstract methods are these generated
 * by the Room Framework.
 */
@Instrumented
public final class SKRoomDatabase_Impl extends SKRoomDatabase {
    /**
     * Volatile so the double-checked creation in getLogDao publishes a fully built DAO to other
     * threads.
     */
    public volatile ChainInfoDao chainInfoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The number given to the delegate is the schema version that RoomOpenHelper compares with
        // the stored version to choose between create, migrate or destructive reset.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // The cast through Object lets the compiler accept an instanceof check between the
                // SupportSQLiteDatabase interface and the framework class. The instrumented path
                // is taken only when the object really is an SQLiteDatabase.
                if ((Object) db instanceof SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `chains` (`chainId` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `chainName` TEXT NOT NULL, `chainWhiteLogoImageUrl` TEXT, `chainLogoImageUrl` TEXT, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`chainId`))");
                } else {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `chains` (`chainId` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `chainName` TEXT NOT NULL, `chainWhiteLogoImageUrl` TEXT, `chainLogoImageUrl` TEXT, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`chainId`))");
                }
                if ((Object) db instanceof SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                if ((Object) db instanceof SQLiteDatabase) {
                    // Writes the identity hash into a fixed row of room_master_table;
                    // RoomOpenHelper reads it back on open and treats a different value as a
                    // schema change.
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a4ba1659ca7f2de30d89e7ab420c2c2')");
                } else {
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a4ba1659ca7f2de30d89e7ab420c2c2')");
                }
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                if ((Object) db instanceof SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `chains`");
                } else {
                    db.execSQL("DROP TABLE IF EXISTS `chains`");
                }
                // After the table is dropped, each registered callback is told of the destructive
                // migration, in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase is set first so the invalidation tracker and the user callbacks work
                // against the opened database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Drops Room's full-text sync triggers before a migration runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsChains = new HashMap<String, TableInfo.Column>(6);
                // Each column is given as name, type, not-null flag, position in the primary key
                // (0 for none), default value and where the definition came from. chainId is the
                // only key column, at position 1, and the two logo URLs are the only nullable
                // columns.
                _columnsChains.put("chainId", new TableInfo.Column("chainId", "TEXT", true, 1, null, 1));
                _columnsChains.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1));
                _columnsChains.put("chainName", new TableInfo.Column("chainName", "TEXT", true, 0, null, 1));
                _columnsChains.put("chainWhiteLogoImageUrl", new TableInfo.Column("chainWhiteLogoImageUrl", "TEXT", false, 0, null, 1));
                _columnsChains.put("chainLogoImageUrl", new TableInfo.Column("chainLogoImageUrl", "TEXT", false, 0, null, 1));
                _columnsChains.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChains = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChains = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChains = new TableInfo("chains", _columnsChains, _foreignKeysChains, _indicesChains);
                final TableInfo _existingChains = TableInfo.read(db, "chains");
                // TableInfo equality compares columns, foreign keys and indices. Any difference
                // fails validation with both schemas in the message, and Room then refuses to open
                // the database.
                if (!_infoChains.equals(_existingChains)) {
                    return new RoomOpenHelper.ValidationResult(false, "chains(com.melmetro.app.database.chainInfo.ChainInfo2).\n"
                            + " Expected:\n" + _infoChains + "\n"
                            + " Found:\n" + _existingChains);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3a4ba1659ca7f2de30d89e7ab420c2c2", "7828dfbeb6aef10e83e98c63da66a56b");
        // The helper is built by the factory the configuration carries, under the configured
        // database name, with the Room open helper as its callback. All create, upgrade and open
        // events therefore go through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables or views are mapped, so writes to `chains` are the only changes the
        // tracker reports.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chains");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. The delete is committed in a transaction; then, in
        // finally, the WAL is checkpointed so freed pages reach the main file. VACUUM runs only
        // when no outer transaction is still open, since SQLite rejects VACUUM inside a
        // transaction.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            if ((Object) _db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `chains`");
            } else {
                _db.execSQL("DELETE FROM `chains`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                if ((Object) _db instanceof SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
                } else {
                    _db.execSQL("VACUUM");
                }
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps the DAO interface to the converter classes its generated implementation needs; Room
        // checks these against the converters supplied at build time.
        _typeConvertersMap.put(ChainInfoDao.class, ChainDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migration specs or auto migrations are declared; both methods return empty
        // collections.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public ChainInfoDao getLogDao() {
        // Double-checked lazy creation: the unlocked read returns the cached DAO once it is set,
        // and the locked re-check ensures only one ChainDao_Impl is built per database instance.
        if (chainInfoDao != null) {
            return chainInfoDao;
        } else {
            synchronized(this) {
                if(chainInfoDao == null) {
                    chainInfoDao = new ChainDao_Impl(this);
                }
                return chainInfoDao;
            }
        }
    }
}
