/*
 * Creates two tables, DiscoverPromoUnit and DiscoverListing, as Room's step from schema version 11
 * to 12. Both statements use IF NOT EXISTS, so a table that is already present keeps its layout
 * instead of failing the upgrade. The handle type is checked once, and that result picks New
 * Relic's instrumented execSQL or the plain call for both statements.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration11To12 extends Migration {
    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        String createDiscoverPromoUnit = "CREATE TABLE IF NOT EXISTS `DiscoverPromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))";
        // Computed once because the handle's type cannot change between the two statements.
        boolean isSqliteDatabase = (Object) database instanceof SQLiteDatabase;
        if(!isSqliteDatabase) {
            database.execSQL(createDiscoverPromoUnit);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createDiscoverPromoUnit);
        }
        // refreshTimestamp is the one column in this table that may hold null.
        String createDiscoverListing = "CREATE TABLE IF NOT EXISTS `DiscoverListing` (`widgetId` TEXT NOT NULL, `headerType` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentType` INTEGER NOT NULL, `tiles` TEXT NOT NULL, `refreshTimestamp` INTEGER, PRIMARY KEY(`widgetId`))";
        if(!isSqliteDatabase) {
            database.execSQL(createDiscoverListing);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createDiscoverListing);
        }
    }
}
