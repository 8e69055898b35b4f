/*
 * Upgrades the database from schema version 1 to 2 by adding a retakeTimeStamp INTEGER column to
 * SnapshotProbe. The same SQL runs directly, or through the instrumentation wrapper when the
 * object is a framework SQLiteDatabase.
 */
package app.imagestatus.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation

@Suppress("ClassName")
@Instrumented
class SnapshotProbeMigration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL needs the DEFAULT 0 so SQLite can add the column to a table that already has
        // rows.
        if ((database as Any) !is SQLiteDatabase) {
            database.execSQL("ALTER TABLE SnapshotProbe ADD COLUMN retakeTimeStamp INTEGER NOT NULL DEFAULT 0")
        } else {
            SQLiteInstrumentation.execSQL(
                (database as Any) as SQLiteDatabase,
                "ALTER TABLE SnapshotProbe ADD COLUMN retakeTimeStamp INTEGER NOT NULL DEFAULT 0"
            )
        }
    }

}
