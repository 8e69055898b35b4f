package com.ixtaren.internal.data.db.tables;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import storage.DatabaseHelper;
import storage.Migration;

/**
 * A table of the SDK's database: its name, how to create it, the version its schema last changed
 * in and the migrations that bring older schemas there.
 */
public abstract class FsqTable {

    private final DatabaseHelper databaseHelper;

    protected FsqTable(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public abstract String getTableName();

    public abstract String getCreateTableSQL();

    public abstract int getLastSchemaChangedVersion();

    public abstract List<Migration> getMigrations();

    public void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableSQL());
    }

    /**
     * Empties the table.
     */
    public void reset(SQLiteDatabase db) {
        db.delete(getTableName(), null, null);
    }

    protected SQLiteDatabase getDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }
}
