package storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * A schema change of one table, applied when the database is upgraded past version().
 */
public interface Migration {

    int version();

    void migrate(SQLiteDatabase db);
}
