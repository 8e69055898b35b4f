/*
 * Creates the wide OfferDetails table for Room's upgrade from schema version 14 to 15, with the
 * text id as its primary key. Only id and title are declared NOT NULL, so later inserts may leave
 * any other column null. The statement runs through New Relic's instrumented execSQL when the
 * handle is a framework SQLiteDatabase, and through the handle's own execSQL otherwise.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration14To15 extends Migration {
    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // countdownBonusScanMultiplier is the only REAL column; flag-like columns such as
        // isSpecial and isOfferBundle are INTEGER because SQLite has no separate boolean type.
        String createOfferDetails = "CREATE TABLE IF NOT EXISTS `OfferDetails` (`id` TEXT NOT NULL, `productFamilyId` TEXT, `offerBundleId` TEXT, " +
                "`offerBundleIds` TEXT, `largeImageUrl` TEXT, `mainImageUrl` TEXT, `taxonomyName` TEXT, `title` TEXT NOT NULL, `kickAmount` " +
                "INTEGER, `scanCompleted` INTEGER, `receiptScanKicks` INTEGER, `receiptScanCompleted` INTEGER, " +
                "`countdownBonusScanMultiplier` REAL, `receiptKickAmountText` TEXT, `videoKicks` INTEGER, `videoUrl` TEXT, " +
                "`videoUrlType` INTEGER, `videoId` TEXT, `videoThumbnailImageUrl` TEXT, `videoDescriptionText` TEXT, " +
                "`programmaticVideoCompleted` INTEGER, `footerText` TEXT, `locationId` TEXT, `locationIds` TEXT, `isOfferBundle` INTEGER, " +
                "`chainId` TEXT, `productFamilyIds` TEXT, `chainName` TEXT, `shelfImageRecScanCompleted` INTEGER, " +
                "`shelfImageRecScanKicks` INTEGER, `shelfImageRecScanAdId` INTEGER, `isSpecial` INTEGER, `kickRateDenominator` INTEGER, " +
                "`kickRateMinimum` INTEGER, `kickRateMaximum` INTEGER, `minimumPurchaseRequirement` INTEGER, PRIMARY KEY(`id`))";
        boolean isSqliteDatabase = (Object) database instanceof SQLiteDatabase;
        if(!isSqliteDatabase) {
            database.execSQL(createOfferDetails);
        }
        else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createOfferDetails);
        }
    }
}
