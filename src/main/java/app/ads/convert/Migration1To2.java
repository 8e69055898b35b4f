/*
 * Creates the VideoMetaData table, one row per adId, as Room's upgrade step from schema version 1
 * to 2. When several steps are needed, Room runs such migrations one after another in version
 * order.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration1To2 extends Migration {
    public Migration1To2(){
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        String createVideoMetaData = "CREATE TABLE IF NOT EXISTS `VideoMetaData` (`adId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `kicksToGrant` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`adId`))";
        // The Object cast lets this instanceof compile across the unrelated types.
        if(!((Object) database instanceof SQLiteDatabase)){
            database.execSQL(createVideoMetaData);
        }else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createVideoMetaData);
        }
    }
}
