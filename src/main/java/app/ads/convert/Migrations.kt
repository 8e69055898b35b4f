/*
 * Room schema migrations, each a Migration object that raises the database by exactly one version
 * by running raw SQL. Some add columns to BrandedLookbookModel in place and keep its rows. The
 * others drop a table and recreate it with a new layout, which discards every row it held. After
 * migrating, Room compares the resulting tables with the schema it expects, so each CREATE and ADD
 * COLUMN statement must match the entity definitions for the target version.
 */
package app.ads.convert

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val migration3To4: Migration = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Without IF EXISTS, this statement fails if the table is absent at version 3. Its rows
        // are not copied into the new table.
        database.execSQL("DROP TABLE `BrandedLookbookResponseDto`")

        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `BrandedLookbookModel` (`id` TEXT NOT NULL, `coverImage` TEXT NOT NULL, `description` TEXT NOT NULL, `engagementUrls` TEXT NOT NULL, `impressionUrls` TEXT NOT NULL, `items` TEXT NOT NULL, `name` TEXT NOT NULL, `nextAdId` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `isSaved` INTEGER NOT NULL, `saveTime` INTEGER, PRIMARY KEY(`id`))"
        )

    }
}

val migration8To9: Migration = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite only allows adding a NOT NULL column when a non-null default is given, and
        // existing rows receive that default.
        database.execSQL("ALTER TABLE BrandedLookbookModel ADD COLUMN subtitle TEXT NOT NULL DEFAULT ''")
    }
}
val migration9To10: Migration = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE BrandedLookbookModel ADD COLUMN quizId TEXT")
        database.execSQL("ALTER TABLE BrandedLookbookModel ADD COLUMN quizName TEXT")
        database.execSQL("ALTER TABLE BrandedLookbookModel ADD COLUMN questions TEXT")
        // Existing rows get 0 for kickAmount, while the other three new columns stay NULL for
        // them.
        database.execSQL("ALTER TABLE BrandedLookbookModel ADD COLUMN kickAmount INTEGER NOT NULL DEFAULT 0")
    }
}
val migration12To13: Migration = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Without IF EXISTS, the migration requires this table to exist at version 12.
        database.execSQL("DROP TABLE ProfileAttributes")

        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `ProfileAttributes` (`id` INTEGER NOT NULL, `age` INTEGER, `gender` TEXT NOT NULL, PRIMARY KEY(`id`))"
        )

    }
}
val migration15To16: Migration = object : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE OfferDetails")

        // Only id and title are NOT NULL, and every other column here accepts NULL.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `OfferDetails` (`id` TEXT NOT NULL, `productFamilyId` TEXT, `offerBundleId` TEXT, `offerBundleIds` TEXT, `largeImageUrl` TEXT, `mainImageUrl` TEXT, `taxonomyName` TEXT, `title` TEXT NOT NULL, `kickAmount` INTEGER, `scanCompleted` INTEGER, `receiptScanKicks` INTEGER, `receiptScanCompleted` INTEGER, `countdownBonusScanMultiplier` REAL, `receiptKickAmountText` TEXT, `videoKicks` INTEGER, `videoUrl` TEXT, `videoUrlType` INTEGER, `videoId` TEXT, `videoThumbnailImageUrl` TEXT, `videoDescriptionText` TEXT, `programmaticVideoCompleted` INTEGER, `footerText` TEXT, `locationId` TEXT, `isOfferBundle` INTEGER, `chainId` TEXT, `chainIds` TEXT, `locationIds` TEXT, `productFamilyIds` TEXT, `chainName` TEXT, `shelfImageRecScanCompleted` INTEGER, `shelfImageRecScanKicks` INTEGER, `shelfImageRecScanAdId` TEXT, `isSpecial` INTEGER, `kickRateDenominator` INTEGER, `kickRateMinimum` INTEGER, `kickRateMaximum` INTEGER, `minimumPurchaseRequirement` INTEGER, `bonusReceiptKicks` INTEGER, PRIMARY KEY(`id`))"
        )

    }
}
