/*
 * Upgrades the database from schema version 2 to 3 by adding a posmTags TEXT column to
 * SnapshotProbe. Existing rows get the empty JSON array text '[]'. The same SQL is sent through
 * either path.
 */
package app.imagestatus.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation

@Suppress("ClassName")
@Instrumented
class SnapshotProbeMigration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The cast to Any lets the type check compile, since SupportSQLiteDatabase is not declared
        // as a subtype of SQLiteDatabase.
        if ((database as Any) !is SQLiteDatabase) {
            database.execSQL("ALTER TABLE SnapshotProbe ADD COLUMN posmTags TEXT NOT NULL DEFAULT '[]'")
        } else {
            SQLiteInstrumentation.execSQL(
                (database as Any) as SQLiteDatabase,
                "ALTER TABLE SnapshotProbe ADD COLUMN posmTags TEXT NOT NULL DEFAULT '[]'"
            )
        }
    }
}
