/*
 * Creates the SingleImageCaptureCountdown table, with one row per productFamilyId, when Room
 * upgrades from schema version 16 to 17. The statement goes through New Relic's instrumentation
 * for a framework SQLiteDatabase and runs directly otherwise.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration16To17 extends Migration {
    public Migration16To17() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // timestamp may be null while userManualSkip may not, so every inserted row must supply
        // userManualSkip.
        String createCountdown = "CREATE TABLE IF NOT EXISTS `SingleImageCaptureCountdown` (`productFamilyId` TEXT NOT NULL, `timestamp` " +
                "INTEGER, `userManualSkip` INTEGER NOT NULL, PRIMARY KEY(`productFamilyId`))";
        boolean isSqliteDatabase = (Object) database instanceof SQLiteDatabase;
        if(!isSqliteDatabase) {
            database.execSQL(createCountdown);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createCountdown);
        }
    }
}
