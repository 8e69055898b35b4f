/*
 * Creates three listing tables, PhysicalStoreListing, VirtualStoreListing and PromoUnit, as Room's
 * upgrade from schema version 4 to 5. The statements run in that order on the same handle, and the
 * result of one type check decides for all three whether to call New Relic's instrumented execSQL
 * or the handle's own. Because each statement uses IF NOT EXISTS, a table that is already present
 * keeps its existing layout. If one statement throws, the statements after it do not run.
 */
package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Instrumented
public class Migration4To5 extends Migration {
    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Keyed by the INTEGER locationId. purchaseKickAmountText, countdownBonusWalkinKicks and
        // countdownBonusScanMultiplier are the only nullable columns, so each insert must fill in
        // all the rest.
        String createPhysicalStore = "CREATE TABLE IF NOT EXISTS `PhysicalStoreListing` (`locationId` INTEGER NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `chainImageUrl` TEXT NOT NULL, " +
                "`chainName` TEXT NOT NULL, `hasWalkinBonus` INTEGER NOT NULL, `linkedCardPriceHighlight` " +
                "INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `purchaseKickAmountText` " +
                "TEXT, `receiptKickAmountText` TEXT NOT NULL, `scanKickAmount` INTEGER NOT NULL, " +
                "`walkinKickAmount` INTEGER NOT NULL, `lastKnownDistance` REAL NOT NULL, " +
                "`countdownBonusWalkinKicks` INTEGER, `countdownBonusScanMultiplier` REAL, " +
                "`bonusWalkinKicksAvailable` INTEGER NOT NULL, PRIMARY KEY(`locationId`))";
        // Checked once and reused for all three statements.
        boolean isSqliteDatabase = (Object) database instanceof SQLiteDatabase;
        if(!isSqliteDatabase){
            database.execSQL(createPhysicalStore);
        }else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createPhysicalStore);
        }

        // Every column here is NOT NULL, and the key is the text onlineStoreMerchantId rather than
        // a numeric id.
        String createVirtualStore = "CREATE TABLE IF NOT EXISTS `VirtualStoreListing` (`onlineStoreMerchantId` TEXT NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, `onlineStoreClickKickTodayCompleted` INTEGER NOT NULL, " +
                "`onlineStoreAwardBackgroundColorRgb` TEXT NOT NULL, `onlineStoreClickKickCompleted` INTEGER NOT NULL, " +
                "`onlineStorePurchaseKickAmountText` TEXT NOT NULL, `onlineStoreEnablePriceHighlight` INTEGER NOT NULL, " +
                "`chainId` INTEGER NOT NULL, `onlineStoreWebUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, " +
                "`onlineStoreStrikePrice` TEXT NOT NULL, `chainImageUrl` TEXT NOT NULL, " +
                "`onlineStoreTotalAvailableOnlineOfferKicks` INTEGER NOT NULL, `displayIntegrationType` INTEGER NOT NULL, " +
                "PRIMARY KEY(`onlineStoreMerchantId`))";
        if(!isSqliteDatabase){
            database.execSQL(createVirtualStore);
        }else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createVirtualStore);
        }

        // Has the same columns as DiscoverPromoUnit from the 11 to 12 step but is a separate
        // table; skLink is its only nullable column.
        String createPromoUnit = "CREATE TABLE IF NOT EXISTS `PromoUnit` (`promoUnitId` INTEGER NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, " +
                "`skLink` TEXT, PRIMARY KEY(`promoUnitId`))";
        if(!isSqliteDatabase){
            database.execSQL(createPromoUnit);
        }else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createPromoUnit);
        }
    }
}
