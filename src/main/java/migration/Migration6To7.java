package migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 7 adds store categories: the LocationCategory table, and on VirtualStoreListing the
 * categoryIds (default empty list) and featuredOrder columns, with onlineStoreStrikePrice now
 * optional. SQLite cannot relax NOT NULL in place, so the listing table is rebuilt and its rows
 * copied over.
 */
public class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `LocationCategory` (`categoryId` INTEGER NOT NULL, "
                + "`categoryName` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_VirtualStoreListing` (`onlineStoreMerchantId` TEXT NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, `onlineStoreClickKickTodayCompleted` INTEGER NOT NULL, "
                + "`onlineStoreAwardBackgroundColorRgb` TEXT NOT NULL, `onlineStoreClickKickCompleted` INTEGER NOT NULL, "
                + "`onlineStorePurchaseKickAmountText` TEXT NOT NULL, `onlineStoreEnablePriceHighlight` INTEGER NOT NULL, "
                + "`chainId` INTEGER NOT NULL, `onlineStoreWebUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, "
                + "`onlineStoreStrikePrice` TEXT, `chainImageUrl` TEXT NOT NULL, "
                + "`onlineStoreTotalAvailableOnlineOfferKicks` INTEGER NOT NULL, `featuredOrder` TEXT, "
                + "`categoryIds` TEXT NOT NULL DEFAULT '[]', `displayIntegrationType` INTEGER NOT NULL, "
                + "PRIMARY KEY(`onlineStoreMerchantId`))");
        String columns = "`onlineStoreMerchantId`,`timestamp`,`onlineStoreClickKickTodayCompleted`,"
                + "`onlineStoreAwardBackgroundColorRgb`,`onlineStoreClickKickCompleted`,`onlineStorePurchaseKickAmountText`,"
                + "`onlineStoreEnablePriceHighlight`,`chainId`,`onlineStoreWebUrl`,`chainName`,`onlineStoreStrikePrice`,"
                + "`chainImageUrl`,`onlineStoreTotalAvailableOnlineOfferKicks`,`displayIntegrationType`";
        database.execSQL("INSERT INTO `_new_VirtualStoreListing` (" + columns + ") SELECT " + columns
                + " FROM `VirtualStoreListing`");
        database.execSQL("DROP TABLE `VirtualStoreListing`");
        database.execSQL("ALTER TABLE `_new_VirtualStoreListing` RENAME TO `VirtualStoreListing`");
    }
}
