/*
 * Creates the QuizCompletedModel table, one row per lookbookId with its quiz ids held as a single
 * text value, when Room upgrades the database from schema version 10 to 11.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration10To11 extends Migration {
    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        String createQuizCompletedModel = "CREATE TABLE IF NOT EXISTS `QuizCompletedModel` (`lookbookId` TEXT NOT NULL, `quizIds` TEXT NOT NULL, PRIMARY KEY(`lookbookId`))";
        // Casting to Object lets the compiler accept this test between otherwise unrelated types;
        // a framework SQLiteDatabase is routed through New Relic's instrumented execSQL.
        if(!((Object) database instanceof SQLiteDatabase)) {
            database.execSQL(createQuizCompletedModel);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createQuizCompletedModel);
        }
    }
}
