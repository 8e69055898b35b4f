/*
 * Adds two tables, BrandedLookbookResponseDto and MelmetroVisit, during Room's upgrade from schema
 * version 2 to 3. Each CREATE TABLE IF NOT EXISTS runs in sequence, and a single handle-type check
 * decides for both whether execSQL goes through New Relic's instrumentation. A table that is
 * already present is left with whatever columns it has.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // saveTime is the only nullable column, so a row can exist without it, while isSaved and
        // both start and end timestamps must be supplied.
        String createLookbook = "CREATE TABLE IF NOT EXISTS `BrandedLookbookResponseDto` (`id` TEXT NOT NULL, `coverImage` TEXT NOT NULL, `description` TEXT NOT NULL, `engagementUrls` TEXT NOT NULL, `impressionUrls` TEXT NOT NULL, `items` TEXT NOT NULL, `name` TEXT NOT NULL, `nextAdId` TEXT NOT NULL, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `isSaved` INTEGER NOT NULL, `saveTime` INTEGER, PRIMARY KEY(`id`))";
        boolean isSqliteDatabase = (Object) database instanceof SQLiteDatabase;
        if(!isSqliteDatabase) {
            database.execSQL(createLookbook);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createLookbook);
        }

        // latitude and longitude are REAL, so coordinates are stored as floating-point numbers.
        String createVisit = "CREATE TABLE IF NOT EXISTS `MelmetroVisit` (`visitId` TEXT NOT NULL, `foursquareLocationId` TEXT NOT NULL, `arrivalTimestamp` INTEGER NOT NULL, `foursquareConfidence` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`visitId`))";
        if(!isSqliteDatabase){
            database.execSQL(createVisit);
        }else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createVisit);
        }
    }
}
