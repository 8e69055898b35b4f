/*
 * Adds the ReceiptScan and AdEntity tables during Room's upgrade from schema version 13 to 14,
 * running each CREATE TABLE IF NOT EXISTS statement in turn. One check of whether the handle is a
 * framework SQLiteDatabase decides, for both statements, whether the SQL goes through New Relic's
 * instrumentation or straight to execSQL. If the first statement throws, the second is never
 * reached.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration13To14 extends Migration {
    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // recognizedProducts and rejectionReason are the only nullable columns, so an insert that
        // leaves any other column null is rejected.
        String createReceiptScan = "CREATE TABLE IF NOT EXISTS `ReceiptScan` (`id` INTEGER NOT NULL, `estimatedKicks` INTEGER NOT NULL, " +
                "`receiptStatus` TEXT NOT NULL, `purchaseTotal` REAL NOT NULL, `purchaseDate` TEXT NOT NULL, " +
                "`submissionDate` TEXT NOT NULL, `recognizedProducts` TEXT, `rejectionReason` TEXT, " +
                "`chainName` TEXT NOT NULL, `chainLogoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))";

        boolean isSqliteDatabase = (Object) database instanceof SQLiteDatabase;
        if(!isSqliteDatabase) {
            database.execSQL(createReceiptScan);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createReceiptScan);
        }

        // receiptScanId is a plain nullable INTEGER with no foreign key to ReceiptScan, so SQLite
        // does not check that the referenced scan exists.
        String createAdEntity = "CREATE TABLE IF NOT EXISTS `AdEntity` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `description` " +
                "TEXT NOT NULL, `awards` TEXT NOT NULL, `engagementStatus` TEXT, `minQuantity` INTEGER, `maxQuantity` INTEGER, " +
                "`minAmountInCents` INTEGER, `maxAmountInCents` INTEGER, `frequencyCapPer30Days` INTEGER, `receiptScanId` INTEGER, " +
                "`productFamilyImage` TEXT, `largeProductFamilyImage` TEXT, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `ontologyNodename` " +
                "TEXT, PRIMARY KEY(`id`))";

        if(!isSqliteDatabase) {
            database.execSQL(createAdEntity);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createAdEntity);
        }
    }
}
