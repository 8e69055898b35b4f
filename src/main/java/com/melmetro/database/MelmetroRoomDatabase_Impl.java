/*
 * Implements the Room database behind MelmetroRoomDatabase: it declares eighteen entity tables at
 * schema version 17 and hands out one lazily built DAO per accessor. createOpenHelper wires a
 * RoomOpenHelper delegate whose callbacks create, drop and check those tables, and whose onOpen
 * stores the open handle and starts change tracking before any DAO query runs. Every SQL statement
 * here goes either through the New Relic SQLite instrumentation, when the handle is a platform
 * SQLiteDatabase, or straight to SupportSQLiteDatabase.execSQL otherwise. The table list appears
 * in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means changing all five together.
 */
package com.melmetro.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.ads.convert.Migration10To11;
import app.ads.convert.Migration11To12;
import app.ads.convert.Migration13To14;
import app.ads.convert.Migration14To15;
import app.ads.convert.Migration16To17;
import app.ads.convert.Migration1To2;
import app.ads.convert.Migration2To3;
import app.ads.convert.Migration4To5;
import migration.Migration5To6;
import migration.Migration6To7;
import migration.Migration7To8;

import app.cache.AdDao;
import app.cache.AdEntityDao;
import app.cache.AwardInstantBonusDao;
import app.cache.AwardInstantBonusDaoImpl;
import app.cache.BrandedLookbookDao;
import app.cache.BrandedLookbookDao2;
import app.cache.DiscoverListingDao;
import app.cache.DiscoverListingDao2;
import app.cache.DiscoverPromoUnitDao;
import app.cache.DiscoverPromoUnitDao2;
import app.cache.EarnBonusKicksBannerDao;
import app.cache.EarnBonusKicksBannerDao2;
import app.cache.InvitedFriendDao;
import app.cache.InvitedFriendDao_Impl;
import app.cache.LocationCategoryDao;
import app.cache.LocationCategoryDaoImpl;
import app.cache.OfferDetailsDao;
import app.cache.OfferDetailsDaoImpl;
import app.cache.PhysicalStoreListingDao;
import app.cache.PhysicalStoreListingDaoImpl;
import app.cache.ProfileAttributesDao;
import app.cache.ProfileAttributesDaoImpl;
import app.cache.PromoUnitDao;
import app.cache.PromoUnitDaoImpl;
import app.cache.QuizCompletedDao;
import app.cache.QuizCompletedDaoImpl;
import app.cache.ReceiptScanDao;
import app.cache.ReceiptScanDao_Impl;
import app.cache.MelmetroVisitDao;
import app.cache.SingleImageCaptureCountdownDao;
import app.cache.SingleImageCaptureCountdownDaoImpl;
import app.cache.VideoMetaDataDao;
import app.cache.VideoMetaDataDao2;
import app.cache.VirtualStoreListingDao;
import app.cache.VirtualStoreListingDao2;
import app.cache.VisitDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Concrete subclass that Room's builder looks up by the _Impl suffix and instantiates for
 * MelmetroRoomDatabase. It supplies the open helper, invalidation tracker, migrations, converter
 * requirements and DAO instances that the abstract parent declares. The annotation marks the class
 * for the New Relic agent, which matches the instrumented execSQL branches used throughout.
 */
@com.newrelic.agent.android.instrumentation.Instrumented
public final class MelmetroRoomDatabase_Impl extends MelmetroRoomDatabase {
  /**
   * Each DAO field is null until its accessor first runs and then holds the one instance handed
   * out from then on. volatile lets the unlocked null check in the accessor safely see an object
   * that another thread built inside the synchronized block; without it, a reader could see a
   * non-null reference to a DAO whose constructor writes are not yet visible.
   */
  public volatile InvitedFriendDao _invitedFriendDao;

  public volatile VideoMetaDataDao _videoMetaDataDao;

  public volatile BrandedLookbookDao _brandedLookbookDao;

  public volatile QuizCompletedDao _quizCompletedDao;

  /**
   * Declared as MelmetroVisitDao but filled with a VisitDao instance by melmetroVisitDao, so the
   * implementation class name differs from the interface name here.
   */
  public volatile MelmetroVisitDao _melmetroVisitDao;

  public volatile PhysicalStoreListingDao _physicalStoreListingDao;

  public volatile VirtualStoreListingDao _virtualStoreListingDao;

  public volatile LocationCategoryDao _locationCategoryDao;

  public volatile PromoUnitDao _promoUnitDao;

  public volatile AwardInstantBonusDao _awardInstantBonusDao;

  public volatile ProfileAttributesDao _profileAttributesDao;

  public volatile EarnBonusKicksBannerDao _earnBonusKicksBannerDao;

  public volatile DiscoverPromoUnitDao _discoverPromoUnitDao;

  public volatile DiscoverListingDao _discoverListingDao;

  public volatile ReceiptScanDao _receiptScanDao;

  /**
   * Declared as AdDao but filled with an AdEntityDao instance by adDao; the same pairing is used
   * when the required type converters are listed.
   */
  public volatile AdDao _adDao;

  public volatile OfferDetailsDao _offerDetailsDao;

  public volatile SingleImageCaptureCountdownDao _singleImageCaptureCountdownDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room opens the file through. Room calls this once
   * during database init, and nothing here touches the file yet: the first getWritableDatabase or
   * getReadableDatabase call makes the helper run the delegate callbacks below. The delegate
   * decides, by comparing the stored user version with 17, whether to create the schema, migrate
   * it, or only verify it.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 17 is the schema version this class expects. A brand-new file gets createAllTables and then
    // onCreate; a file at version 16, for example, gets the registered migration path from 16 to
    // 17 and then onValidateSchema. The two hash strings passed when the delegate is closed are
    // the identity hash, which must match the value written into room_master_table, and a legacy
    // hash that RoomOpenHelper also accepts on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(17) {
      // Creates every entity table plus room_master_table on a fresh file, and again right after
      // dropAllTables when Room falls back to a destructive migration. IF NOT EXISTS turns a rerun
      // over an existing table into a no-op rather than an error, but it also leaves an existing
      // table with stale columns untouched; such a table is only caught later by onValidateSchema.
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // platform databases go through the New Relic instrumentation, others execute directly
        if (!((Object) db instanceof SQLiteDatabase)) {
          // userId is the text primary key and name is the only nullable column; an insert that
          // omits kicksAward, kicksAwarded, timeLeftInMillis or joinedTimestamp fails the NOT NULL
          // check because none of them has a default.
          db.execSQL("CREATE TABLE IF NOT EXISTS `InvitedFriend` (`userId` TEXT NOT NULL, `name` TEXT, `kicksAward` INTEGER NOT NULL, `kicksAwarded` INTEGER NOT NULL, `timeLeftInMillis` INTEGER NOT NULL, `joinedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        } else {
          // Both branches carry the same SQL text. If only one of them is edited, the table shape
          // would depend on which kind of handle opened the file, and onValidateSchema would then
          // fail on one of the two paths.
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `InvitedFriend` (`userId` TEXT NOT NULL, `name` TEXT, `kicksAward` INTEGER NOT NULL, `kicksAwarded` INTEGER NOT NULL, `timeLeftInMillis` INTEGER NOT NULL, `joinedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Keyed by adId, with all five columns NOT NULL, matching the five notNull entries the
          // validation block expects for VideoMetaData.
          db.execSQL("CREATE TABLE IF NOT EXISTS `VideoMetaData` (`adId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `kicksToGrant` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`adId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `VideoMetaData` (`adId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `kicksToGrant` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`adId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // visitId is the text key, so a second row with an existing visitId violates the primary
          // key. latitude and longitude are REAL NOT NULL, so a visit cannot be stored without
          // both coordinates.
          db.execSQL("CREATE TABLE IF NOT EXISTS `MelmetroVisit` (`visitId` TEXT NOT NULL, `foursquareLocationId` TEXT NOT NULL, `arrivalTimestamp` INTEGER NOT NULL, `foursquareConfidence` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`visitId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `MelmetroVisit` (`visitId` TEXT NOT NULL, `foursquareLocationId` TEXT NOT NULL, `arrivalTimestamp` INTEGER NOT NULL, `foursquareConfidence` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`visitId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Seventeen columns keyed by a text id. Only nextAdId, saveTime, quizId, quizName and
          // questions may be NULL, and that exact set must agree with the notNull flags in the
          // BrandedLookbookModel validation block or opening fails.
          db.execSQL("CREATE TABLE IF NOT EXISTS `BrandedLookbookModel` (`id` TEXT NOT NULL, `coverImage` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `engagementUrls` TEXT NOT NULL, `impressionUrls` TEXT NOT NULL, `items` TEXT NOT NULL, `name` TEXT NOT NULL, `nextAdId` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `isSaved` INTEGER NOT NULL, `saveTime` INTEGER, `kickAmount` INTEGER NOT NULL, `quizId` TEXT, `quizName` TEXT, `questions` TEXT, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `BrandedLookbookModel` (`id` TEXT NOT NULL, `coverImage` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `engagementUrls` TEXT NOT NULL, `impressionUrls` TEXT NOT NULL, `items` TEXT NOT NULL, `name` TEXT NOT NULL, `nextAdId` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `isSaved` INTEGER NOT NULL, `saveTime` INTEGER, `kickAmount` INTEGER NOT NULL, `quizId` TEXT, `quizName` TEXT, `questions` TEXT, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Keyed by an integer locationId. purchaseKickAmountText, countdownBonusWalkinKicks and
          // countdownBonusScanMultiplier are the only nullable columns; the multiplier is REAL so
          // it can hold fractional values, while the kick amounts are INTEGER.
          db.execSQL("CREATE TABLE IF NOT EXISTS `PhysicalStoreListing` (`locationId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `chainImageUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `hasWalkinBonus` INTEGER NOT NULL, `linkedCardPriceHighlight` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `purchaseKickAmountText` TEXT, `receiptKickAmountText` TEXT NOT NULL, `scanKickAmount` INTEGER NOT NULL, `walkinKickAmount` INTEGER NOT NULL, `lastKnownDistance` REAL NOT NULL, `countdownBonusWalkinKicks` INTEGER, `countdownBonusScanMultiplier` REAL, `bonusWalkinKicksAvailable` INTEGER NOT NULL, PRIMARY KEY(`locationId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `PhysicalStoreListing` (`locationId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `chainImageUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `hasWalkinBonus` INTEGER NOT NULL, `linkedCardPriceHighlight` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `purchaseKickAmountText` TEXT, `receiptKickAmountText` TEXT NOT NULL, `scanKickAmount` INTEGER NOT NULL, `walkinKickAmount` INTEGER NOT NULL, `lastKnownDistance` REAL NOT NULL, `countdownBonusWalkinKicks` INTEGER, `countdownBonusScanMultiplier` REAL, `bonusWalkinKicksAvailable` INTEGER NOT NULL, PRIMARY KEY(`locationId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // categoryIds is the only column in the schema with a DEFAULT. The '[]' literal lets an
          // insert that omits the column still satisfy NOT NULL, and it is also what SQLite
          // requires for an ALTER TABLE ADD COLUMN of a NOT NULL column; the validation block
          // expects the same quoted literal as the default.
          db.execSQL("CREATE TABLE IF NOT EXISTS `VirtualStoreListing` (`onlineStoreMerchantId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `onlineStoreClickKickTodayCompleted` INTEGER NOT NULL, `onlineStoreAwardBackgroundColorRgb` TEXT NOT NULL, `onlineStoreClickKickCompleted` INTEGER NOT NULL, `onlineStorePurchaseKickAmountText` TEXT NOT NULL, `onlineStoreEnablePriceHighlight` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `onlineStoreWebUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `onlineStoreStrikePrice` TEXT, `chainImageUrl` TEXT NOT NULL, `onlineStoreTotalAvailableOnlineOfferKicks` INTEGER NOT NULL, `featuredOrder` TEXT, `categoryIds` TEXT NOT NULL DEFAULT '[]', `displayIntegrationType` INTEGER NOT NULL, PRIMARY KEY(`onlineStoreMerchantId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `VirtualStoreListing` (`onlineStoreMerchantId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `onlineStoreClickKickTodayCompleted` INTEGER NOT NULL, `onlineStoreAwardBackgroundColorRgb` TEXT NOT NULL, `onlineStoreClickKickCompleted` INTEGER NOT NULL, `onlineStorePurchaseKickAmountText` TEXT NOT NULL, `onlineStoreEnablePriceHighlight` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `onlineStoreWebUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `onlineStoreStrikePrice` TEXT, `chainImageUrl` TEXT NOT NULL, `onlineStoreTotalAvailableOnlineOfferKicks` INTEGER NOT NULL, `featuredOrder` TEXT, `categoryIds` TEXT NOT NULL DEFAULT '[]', `displayIntegrationType` INTEGER NOT NULL, PRIMARY KEY(`onlineStoreMerchantId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Same five columns and types as DiscoverPromoUnit, but a separate table with its own
          // validation block, so a change to one table's DDL does not carry over to the other.
          // skLink is the only nullable column.
          db.execSQL("CREATE TABLE IF NOT EXISTS `PromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `PromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite assign awardInstantBonusId on insert
          // and never hand out an id lower than one already used, even after deletes.
          // AUTOINCREMENT also makes SQLite keep the internal sqlite_sequence table, which is not
          // an entity and is not listed for validation or tracking.
          db.execSQL("CREATE TABLE IF NOT EXISTS `AwardInstantBonusModel` (`awardInstantBonusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` TEXT, `lookBookItemId` TEXT)");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `AwardInstantBonusModel` (`awardInstantBonusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` TEXT, `lookBookItemId` TEXT)");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Two columns keyed by the integer categoryId, both NOT NULL.
          db.execSQL("CREATE TABLE IF NOT EXISTS `LocationCategory` (`categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `LocationCategory` (`categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Keyed by an integer id; age is the only nullable column, so an unknown age is stored
          // as NULL rather than a placeholder number, while gender must always be present.
          db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileAttributes` (`id` INTEGER NOT NULL, `age` INTEGER, `gender` TEXT NOT NULL, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `ProfileAttributes` (`id` INTEGER NOT NULL, `age` INTEGER, `gender` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // id is AUTOINCREMENT like AwardInstantBonusModel. All six other columns are NOT NULL,
          // including skLink, unlike PromoUnit and DiscoverPromoUnit where skLink may be NULL.
          db.execSQL("CREATE TABLE IF NOT EXISTS `EarnBonusKicksBanner` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `friendImageUrl` TEXT NOT NULL, `friendName` TEXT NOT NULL, `bonusAmountType` INTEGER NOT NULL, `skLink` TEXT NOT NULL, `kickAmount` INTEGER NOT NULL, `descriptionText` TEXT NOT NULL)");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `EarnBonusKicksBanner` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `friendImageUrl` TEXT NOT NULL, `friendName` TEXT NOT NULL, `bonusAmountType` INTEGER NOT NULL, `skLink` TEXT NOT NULL, `kickAmount` INTEGER NOT NULL, `descriptionText` TEXT NOT NULL)");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // One row per lookbookId; quizIds is a single NOT NULL TEXT column, so the table holds
          // exactly one quizIds value for each lookbook.
          db.execSQL("CREATE TABLE IF NOT EXISTS `QuizCompletedModel` (`lookbookId` TEXT NOT NULL, `quizIds` TEXT NOT NULL, PRIMARY KEY(`lookbookId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `QuizCompletedModel` (`lookbookId` TEXT NOT NULL, `quizIds` TEXT NOT NULL, PRIMARY KEY(`lookbookId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Mirrors PromoUnit column for column, with promoUnitId as the integer key and skLink as
          // the only nullable column.
          db.execSQL("CREATE TABLE IF NOT EXISTS `DiscoverPromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `DiscoverPromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Keyed by the text widgetId. refreshTimestamp is the only nullable column, and tiles is
          // a single NOT NULL TEXT value per widget.
          db.execSQL("CREATE TABLE IF NOT EXISTS `DiscoverListing` (`widgetId` TEXT NOT NULL, `headerType` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentType` INTEGER NOT NULL, `tiles` TEXT NOT NULL, `refreshTimestamp` INTEGER, PRIMARY KEY(`widgetId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `DiscoverListing` (`widgetId` TEXT NOT NULL, `headerType` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentType` INTEGER NOT NULL, `tiles` TEXT NOT NULL, `refreshTimestamp` INTEGER, PRIMARY KEY(`widgetId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // The integer id has no AUTOINCREMENT, so values come from whatever the inserting code
          // supplies. purchaseDate and submissionDate are TEXT, so any SQL ordering or comparison
          // on them is a string comparison, not a date comparison.
          db.execSQL("CREATE TABLE IF NOT EXISTS `ReceiptScan` (`id` INTEGER NOT NULL, `estimatedKicks` INTEGER NOT NULL, `receiptStatus` TEXT NOT NULL, `purchaseTotal` REAL NOT NULL, `purchaseDate` TEXT NOT NULL, `submissionDate` TEXT NOT NULL, `recognizedProducts` TEXT, `rejectionReason` TEXT, `chainName` TEXT NOT NULL, `chainLogoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `ReceiptScan` (`id` INTEGER NOT NULL, `estimatedKicks` INTEGER NOT NULL, `receiptStatus` TEXT NOT NULL, `purchaseTotal` REAL NOT NULL, `purchaseDate` TEXT NOT NULL, `submissionDate` TEXT NOT NULL, `recognizedProducts` TEXT, `rejectionReason` TEXT, `chainName` TEXT NOT NULL, `chainLogoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // start and end are TEXT NOT NULL. END is an SQL keyword, and the backtick quoting is
          // what keeps it usable as a column name here and in every query that names it. The cent
          // amounts and quantities are nullable INTEGER columns.
          db.execSQL("CREATE TABLE IF NOT EXISTS `AdEntity` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `awards` TEXT NOT NULL, `engagementStatus` TEXT, `minQuantity` INTEGER, `maxQuantity` INTEGER, `minAmountInCents` INTEGER, `maxAmountInCents` INTEGER, `frequencyCapPer30Days` INTEGER, `receiptScanId` INTEGER, `productFamilyImage` TEXT, `largeProductFamilyImage` TEXT, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `ontologyNodename` TEXT, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `AdEntity` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `awards` TEXT NOT NULL, `engagementStatus` TEXT, `minQuantity` INTEGER, `maxQuantity` INTEGER, `minAmountInCents` INTEGER, `maxAmountInCents` INTEGER, `frequencyCapPer30Days` INTEGER, `receiptScanId` INTEGER, `productFamilyImage` TEXT, `largeProductFamilyImage` TEXT, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `ontologyNodename` TEXT, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Thirty-eight columns, of which only id and title are NOT NULL; the other thirty-six
          // accept NULL. chainId is TEXT here but INTEGER in PhysicalStoreListing and
          // VirtualStoreListing, so comparing the two in SQL compares text with integers.
          db.execSQL("CREATE TABLE IF NOT EXISTS `OfferDetails` (`id` TEXT NOT NULL, `productFamilyId` TEXT, `offerBundleId` TEXT, `offerBundleIds` TEXT, `largeImageUrl` TEXT, `mainImageUrl` TEXT, `taxonomyName` TEXT, `title` TEXT NOT NULL, `kickAmount` INTEGER, `scanCompleted` INTEGER, `receiptScanKicks` INTEGER, `receiptScanCompleted` INTEGER, `countdownBonusScanMultiplier` REAL, `receiptKickAmountText` TEXT, `videoKicks` INTEGER, `videoUrl` TEXT, `videoUrlType` INTEGER, `videoId` TEXT, `videoThumbnailImageUrl` TEXT, `videoDescriptionText` TEXT, `programmaticVideoCompleted` INTEGER, `footerText` TEXT, `locationId` TEXT, `isOfferBundle` INTEGER, `chainId` TEXT, `chainIds` TEXT, `locationIds` TEXT, `productFamilyIds` TEXT, `chainName` TEXT, `shelfImageRecScanCompleted` INTEGER, `shelfImageRecScanKicks` INTEGER, `shelfImageRecScanAdId` TEXT, `isSpecial` INTEGER, `kickRateDenominator` INTEGER, `kickRateMinimum` INTEGER, `kickRateMaximum` INTEGER, `minimumPurchaseRequirement` INTEGER, `bonusReceiptKicks` INTEGER, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `OfferDetails` (`id` TEXT NOT NULL, `productFamilyId` TEXT, `offerBundleId` TEXT, `offerBundleIds` TEXT, `largeImageUrl` TEXT, `mainImageUrl` TEXT, `taxonomyName` TEXT, `title` TEXT NOT NULL, `kickAmount` INTEGER, `scanCompleted` INTEGER, `receiptScanKicks` INTEGER, `receiptScanCompleted` INTEGER, `countdownBonusScanMultiplier` REAL, `receiptKickAmountText` TEXT, `videoKicks` INTEGER, `videoUrl` TEXT, `videoUrlType` INTEGER, `videoId` TEXT, `videoThumbnailImageUrl` TEXT, `videoDescriptionText` TEXT, `programmaticVideoCompleted` INTEGER, `footerText` TEXT, `locationId` TEXT, `isOfferBundle` INTEGER, `chainId` TEXT, `chainIds` TEXT, `locationIds` TEXT, `productFamilyIds` TEXT, `chainName` TEXT, `shelfImageRecScanCompleted` INTEGER, `shelfImageRecScanKicks` INTEGER, `shelfImageRecScanAdId` TEXT, `isSpecial` INTEGER, `kickRateDenominator` INTEGER, `kickRateMinimum` INTEGER, `kickRateMaximum` INTEGER, `minimumPurchaseRequirement` INTEGER, `bonusReceiptKicks` INTEGER, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Keyed by productFamilyId; timestamp may be NULL while userManualSkip must be set on
          // every row.
          db.execSQL("CREATE TABLE IF NOT EXISTS `SingleImageCaptureCountdown` (`productFamilyId` TEXT NOT NULL, `timestamp` INTEGER, `userManualSkip` INTEGER NOT NULL, PRIMARY KEY(`productFamilyId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `SingleImageCaptureCountdown` (`productFamilyId` TEXT NOT NULL, `timestamp` INTEGER, `userManualSkip` INTEGER NOT NULL, PRIMARY KEY(`productFamilyId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // room_master_table holds the identity hash Room checks on each open. With the framework
          // open helper the whole create pass runs in one transaction, so a failure in any
          // statement leaves no partial schema behind.
          db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // INSERT OR REPLACE with the fixed id 42 keeps exactly one row in room_master_table
          // however many times this runs. The hash literal must stay identical to the first hash
          // passed to RoomOpenHelper; if they differ, the next open fails because Room cannot
          // verify the schema.
          db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b75ff73b0cb821a269f06ffa34958cd0')");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b75ff73b0cb821a269f06ffa34958cd0')");
        }
      }

      // Drops every entity table so createAllTables can rebuild them from scratch; RoomOpenHelper
      // runs this pair when no migration path exists and destructive fallback is allowed, losing
      // all rows. room_master_table is not dropped because createAllTables rewrites its single row
      // anyway. Registered callbacks are told through onDestructiveMigration only after all drops
      // have run.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (!((Object) db instanceof SQLiteDatabase)) {
          // IF EXISTS keeps the drop from failing when a table is absent; a file from an early
          // version that never had, say, OfferDetails still drops cleanly instead of aborting the
          // fallback halfway.
          db.execSQL("DROP TABLE IF EXISTS `InvitedFriend`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `InvitedFriend`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `VideoMetaData`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `VideoMetaData`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `MelmetroVisit`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `MelmetroVisit`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `BrandedLookbookModel`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `BrandedLookbookModel`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `PhysicalStoreListing`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `PhysicalStoreListing`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `VirtualStoreListing`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `VirtualStoreListing`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `PromoUnit`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `PromoUnit`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `AwardInstantBonusModel`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `AwardInstantBonusModel`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `LocationCategory`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `LocationCategory`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `ProfileAttributes`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `ProfileAttributes`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `EarnBonusKicksBanner`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `EarnBonusKicksBanner`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `QuizCompletedModel`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `QuizCompletedModel`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `DiscoverPromoUnit`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `DiscoverPromoUnit`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `DiscoverListing`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `DiscoverListing`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `ReceiptScan`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `ReceiptScan`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `AdEntity`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `AdEntity`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `OfferDetails`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `OfferDetails`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.execSQL("DROP TABLE IF EXISTS `SingleImageCaptureCountdown`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `SingleImageCaptureCountdown`");
        }
        // mCallbacks comes from the parent and may be null when the builder registered no
        // callbacks, so the null check skips notification entirely in that case.
        if (mCallbacks != null) {
          // The size is read once before looping, so a callback added to the list while this loop
          // runs would not be notified in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs only after createAllTables on a new file, never after a migration, and does nothing
      // beyond forwarding the fresh handle to each registered callback.
      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every successful open, after creation or migration and after the schema checks
      // have passed.
      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // mDatabase must be set before the tracker is initialised, because the tracker and later
        // transaction calls on the parent work through this stored handle.
        mDatabase = db;
        // Prepares change tracking on this handle so writes to the tables listed in
        // createInvalidationTracker can be reported to observers; callbacks run afterwards so any
        // queries they make already see a tracked database.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step. Dropping Room's FTS sync triggers first means migrations
      // can alter or recreate tables without those triggers interfering.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty: nothing needs to be restored once the migration steps have succeeded.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each entity and compares it with what TableInfo.read
      // finds in the file, returning at the first table that differs, so only one mismatch is ever
      // reported per open. Room calls this after migrations and in other cases where the schema
      // must be confirmed; a false result makes RoomOpenHelper throw with the message built here.
      // Every table here expects no foreign keys and no indices.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The HashMap capacity equals the column count, here 6. Column arguments read as name,
        // declared type, notNull, position in the primary key (1 for the sole key column, 0
        // otherwise) and default value; userId, for example, is TEXT, NOT NULL and key position 1,
        // while name is TEXT, nullable and not part of the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsInvitedFriend = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsInvitedFriend.put("userId", new androidx.room.util.TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsInvitedFriend.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsInvitedFriend.put("kicksAward", new androidx.room.util.TableInfo.Column("kicksAward", "INTEGER", true, 0, null, 1));
        _columnsInvitedFriend.put("kicksAwarded", new androidx.room.util.TableInfo.Column("kicksAwarded", "INTEGER", true, 0, null, 1));
        _columnsInvitedFriend.put("timeLeftInMillis", new androidx.room.util.TableInfo.Column("timeLeftInMillis", "INTEGER", true, 0, null, 1));
        _columnsInvitedFriend.put("joinedTimestamp", new androidx.room.util.TableInfo.Column("joinedTimestamp", "INTEGER", true, 0, null, 1));
        // Empty foreign-key and index sets mean the live table must also have none; adding an
        // index in a migration without adding it here would make validation fail.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysInvitedFriend = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesInvitedFriend = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoInvitedFriend = new androidx.room.util.TableInfo("InvitedFriend", _columnsInvitedFriend, _foreignKeysInvitedFriend, _indicesInvitedFriend);
        // TableInfo.read inspects the live table in the open file; a table that does not exist
        // reads back with no columns and so also fails the comparison below.
        final androidx.room.util.TableInfo _existingInvitedFriend = androidx.room.util.TableInfo.read(db, "InvitedFriend");
        // A mismatch names the table and its entity class. If a migration forgot joinedTimestamp,
        // for example, Found would list five columns against the six Expected, and opening would
        // fail with that text.
        if (!_infoInvitedFriend.equals(_existingInvitedFriend)) {
          return new RoomOpenHelper.ValidationResult(false, "InvitedFriend(com.melmetro.models.InvitedFriend).\n"
                  + " Expected:\n" + _infoInvitedFriend + "\n"
                  + " Found:\n" + _existingInvitedFriend);
        }
        // Five expected columns, all notNull true, with adId as key position 1, matching the
        // VideoMetaData DDL in createAllTables.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsVideoMetaData = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsVideoMetaData.put("adId", new androidx.room.util.TableInfo.Column("adId", "TEXT", true, 1, null, 1));
        _columnsVideoMetaData.put("videoId", new androidx.room.util.TableInfo.Column("videoId", "TEXT", true, 0, null, 1));
        _columnsVideoMetaData.put("thumbnailUrl", new androidx.room.util.TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
        _columnsVideoMetaData.put("kicksToGrant", new androidx.room.util.TableInfo.Column("kicksToGrant", "INTEGER", true, 0, null, 1));
        _columnsVideoMetaData.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysVideoMetaData = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesVideoMetaData = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoVideoMetaData = new androidx.room.util.TableInfo("VideoMetaData", _columnsVideoMetaData, _foreignKeysVideoMetaData, _indicesVideoMetaData);
        final androidx.room.util.TableInfo _existingVideoMetaData = androidx.room.util.TableInfo.read(db, "VideoMetaData");
        if (!_infoVideoMetaData.equals(_existingVideoMetaData)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoMetaData(com.melmetro.models.VideoMetaData).\n"
                  + " Expected:\n" + _infoVideoMetaData + "\n"
                  + " Found:\n" + _existingVideoMetaData);
        }
        // Seven expected columns; latitude and longitude are declared REAL here and must be REAL
        // in the file for the comparison to pass.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsMelmetroVisit = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsMelmetroVisit.put("visitId", new androidx.room.util.TableInfo.Column("visitId", "TEXT", true, 1, null, 1));
        _columnsMelmetroVisit.put("foursquareLocationId", new androidx.room.util.TableInfo.Column("foursquareLocationId", "TEXT", true, 0, null, 1));
        _columnsMelmetroVisit.put("arrivalTimestamp", new androidx.room.util.TableInfo.Column("arrivalTimestamp", "INTEGER", true, 0, null, 1));
        _columnsMelmetroVisit.put("foursquareConfidence", new androidx.room.util.TableInfo.Column("foursquareConfidence", "TEXT", true, 0, null, 1));
        _columnsMelmetroVisit.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsMelmetroVisit.put("latitude", new androidx.room.util.TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsMelmetroVisit.put("longitude", new androidx.room.util.TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysMelmetroVisit = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesMelmetroVisit = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoMelmetroVisit = new androidx.room.util.TableInfo("MelmetroVisit", _columnsMelmetroVisit, _foreignKeysMelmetroVisit, _indicesMelmetroVisit);
        final androidx.room.util.TableInfo _existingMelmetroVisit = androidx.room.util.TableInfo.read(db, "MelmetroVisit");
        if (!_infoMelmetroVisit.equals(_existingMelmetroVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "MelmetroVisit(com.melmetro.models.location.MelmetroVisit).\n"
                  + " Expected:\n" + _infoMelmetroVisit + "\n"
                  + " Found:\n" + _existingMelmetroVisit);
        }
        // Seventeen expected columns for BrandedLookbookModel; the five entries with notNull false
        // must match the nullable columns in the CREATE statement exactly.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsBrandedLookbookModel = new HashMap<String, androidx.room.util.TableInfo.Column>(17);
        _columnsBrandedLookbookModel.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsBrandedLookbookModel.put("coverImage", new androidx.room.util.TableInfo.Column("coverImage", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("subtitle", new androidx.room.util.TableInfo.Column("subtitle", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("engagementUrls", new androidx.room.util.TableInfo.Column("engagementUrls", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("impressionUrls", new androidx.room.util.TableInfo.Column("impressionUrls", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("items", new androidx.room.util.TableInfo.Column("items", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0, null, 1));
        // nextAdId is the first nullable column in this table; a migration that added it as NOT
        // NULL would make the table differ from this expectation.
        _columnsBrandedLookbookModel.put("nextAdId", new androidx.room.util.TableInfo.Column("nextAdId", "TEXT", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("startTimestamp", new androidx.room.util.TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("endTimestamp", new androidx.room.util.TableInfo.Column("endTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("isSaved", new androidx.room.util.TableInfo.Column("isSaved", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("saveTime", new androidx.room.util.TableInfo.Column("saveTime", "INTEGER", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("kickAmount", new androidx.room.util.TableInfo.Column("kickAmount", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("quizId", new androidx.room.util.TableInfo.Column("quizId", "TEXT", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("quizName", new androidx.room.util.TableInfo.Column("quizName", "TEXT", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("questions", new androidx.room.util.TableInfo.Column("questions", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysBrandedLookbookModel = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesBrandedLookbookModel = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoBrandedLookbookModel = new androidx.room.util.TableInfo("BrandedLookbookModel", _columnsBrandedLookbookModel, _foreignKeysBrandedLookbookModel, _indicesBrandedLookbookModel);
        final androidx.room.util.TableInfo _existingBrandedLookbookModel = androidx.room.util.TableInfo.read(db, "BrandedLookbookModel");
        if (!_infoBrandedLookbookModel.equals(_existingBrandedLookbookModel)) {
          return new RoomOpenHelper.ValidationResult(false, "BrandedLookbookModel(com.melmetro.models.BrandedLookbookModel).\n"
                  + " Expected:\n" + _infoBrandedLookbookModel + "\n"
                  + " Found:\n" + _existingBrandedLookbookModel);
        }
        // Seventeen expected columns keyed by the integer locationId; three are nullable, matching
        // the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPhysicalStoreListing = new HashMap<String, androidx.room.util.TableInfo.Column>(17);
        _columnsPhysicalStoreListing.put("locationId", new androidx.room.util.TableInfo.Column("locationId", "INTEGER", true, 1, null, 1));
        _columnsPhysicalStoreListing.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("chainId", new androidx.room.util.TableInfo.Column("chainId", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("chainImageUrl", new androidx.room.util.TableInfo.Column("chainImageUrl", "TEXT", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("chainName", new androidx.room.util.TableInfo.Column("chainName", "TEXT", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("hasWalkinBonus", new androidx.room.util.TableInfo.Column("hasWalkinBonus", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("linkedCardPriceHighlight", new androidx.room.util.TableInfo.Column("linkedCardPriceHighlight", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("latitude", new androidx.room.util.TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("longitude", new androidx.room.util.TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("purchaseKickAmountText", new androidx.room.util.TableInfo.Column("purchaseKickAmountText", "TEXT", false, 0, null, 1));
        _columnsPhysicalStoreListing.put("receiptKickAmountText", new androidx.room.util.TableInfo.Column("receiptKickAmountText", "TEXT", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("scanKickAmount", new androidx.room.util.TableInfo.Column("scanKickAmount", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("walkinKickAmount", new androidx.room.util.TableInfo.Column("walkinKickAmount", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("lastKnownDistance", new androidx.room.util.TableInfo.Column("lastKnownDistance", "REAL", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("countdownBonusWalkinKicks", new androidx.room.util.TableInfo.Column("countdownBonusWalkinKicks", "INTEGER", false, 0, null, 1));
        _columnsPhysicalStoreListing.put("countdownBonusScanMultiplier", new androidx.room.util.TableInfo.Column("countdownBonusScanMultiplier", "REAL", false, 0, null, 1));
        _columnsPhysicalStoreListing.put("bonusWalkinKicksAvailable", new androidx.room.util.TableInfo.Column("bonusWalkinKicksAvailable", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPhysicalStoreListing = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPhysicalStoreListing = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoPhysicalStoreListing = new androidx.room.util.TableInfo("PhysicalStoreListing", _columnsPhysicalStoreListing, _foreignKeysPhysicalStoreListing, _indicesPhysicalStoreListing);
        final androidx.room.util.TableInfo _existingPhysicalStoreListing = androidx.room.util.TableInfo.read(db, "PhysicalStoreListing");
        if (!_infoPhysicalStoreListing.equals(_existingPhysicalStoreListing)) {
          return new RoomOpenHelper.ValidationResult(false, "PhysicalStoreListing(com.melmetro.models.storelisting.PhysicalStoreListing).\n"
                  + " Expected:\n" + _infoPhysicalStoreListing + "\n"
                  + " Found:\n" + _existingPhysicalStoreListing);
        }
        // Sixteen expected columns for VirtualStoreListing, with the text onlineStoreMerchantId as
        // key position 1.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsVirtualStoreListing = new HashMap<String, androidx.room.util.TableInfo.Column>(16);
        _columnsVirtualStoreListing.put("onlineStoreMerchantId", new androidx.room.util.TableInfo.Column("onlineStoreMerchantId", "TEXT", true, 1, null, 1));
        _columnsVirtualStoreListing.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreClickKickTodayCompleted", new androidx.room.util.TableInfo.Column("onlineStoreClickKickTodayCompleted", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreAwardBackgroundColorRgb", new androidx.room.util.TableInfo.Column("onlineStoreAwardBackgroundColorRgb", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreClickKickCompleted", new androidx.room.util.TableInfo.Column("onlineStoreClickKickCompleted", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStorePurchaseKickAmountText", new androidx.room.util.TableInfo.Column("onlineStorePurchaseKickAmountText", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreEnablePriceHighlight", new androidx.room.util.TableInfo.Column("onlineStoreEnablePriceHighlight", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("chainId", new androidx.room.util.TableInfo.Column("chainId", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreWebUrl", new androidx.room.util.TableInfo.Column("onlineStoreWebUrl", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("chainName", new androidx.room.util.TableInfo.Column("chainName", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreStrikePrice", new androidx.room.util.TableInfo.Column("onlineStoreStrikePrice", "TEXT", false, 0, null, 1));
        _columnsVirtualStoreListing.put("chainImageUrl", new androidx.room.util.TableInfo.Column("chainImageUrl", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreTotalAvailableOnlineOfferKicks", new androidx.room.util.TableInfo.Column("onlineStoreTotalAvailableOnlineOfferKicks", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("featuredOrder", new androidx.room.util.TableInfo.Column("featuredOrder", "TEXT", false, 0, null, 1));
        // The default is given as the quoted literal '[]' because the live default is read back
        // with its quotes; an unquoted [] here would never equal what the file reports.
        _columnsVirtualStoreListing.put("categoryIds", new androidx.room.util.TableInfo.Column("categoryIds", "TEXT", true, 0, "'[]'", 1));
        _columnsVirtualStoreListing.put("displayIntegrationType", new androidx.room.util.TableInfo.Column("displayIntegrationType", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysVirtualStoreListing = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesVirtualStoreListing = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoVirtualStoreListing = new androidx.room.util.TableInfo("VirtualStoreListing", _columnsVirtualStoreListing, _foreignKeysVirtualStoreListing, _indicesVirtualStoreListing);
        final androidx.room.util.TableInfo _existingVirtualStoreListing = androidx.room.util.TableInfo.read(db, "VirtualStoreListing");
        if (!_infoVirtualStoreListing.equals(_existingVirtualStoreListing)) {
          return new RoomOpenHelper.ValidationResult(false, "VirtualStoreListing(com.melmetro.models.storelisting.VirtualStoreListing).\n"
                  + " Expected:\n" + _infoVirtualStoreListing + "\n"
                  + " Found:\n" + _existingVirtualStoreListing);
        }
        // Five expected columns; skLink is the only entry with notNull false, the same as in
        // DiscoverPromoUnit.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPromoUnit = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsPromoUnit.put("promoUnitId", new androidx.room.util.TableInfo.Column("promoUnitId", "INTEGER", true, 1, null, 1));
        _columnsPromoUnit.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPromoUnit.put("priority", new androidx.room.util.TableInfo.Column("priority", "TEXT", true, 0, null, 1));
        _columnsPromoUnit.put("mainImageUrl", new androidx.room.util.TableInfo.Column("mainImageUrl", "TEXT", true, 0, null, 1));
        _columnsPromoUnit.put("skLink", new androidx.room.util.TableInfo.Column("skLink", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPromoUnit = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPromoUnit = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoPromoUnit = new androidx.room.util.TableInfo("PromoUnit", _columnsPromoUnit, _foreignKeysPromoUnit, _indicesPromoUnit);
        final androidx.room.util.TableInfo _existingPromoUnit = androidx.room.util.TableInfo.read(db, "PromoUnit");
        if (!_infoPromoUnit.equals(_existingPromoUnit)) {
          return new RoomOpenHelper.ValidationResult(false, "PromoUnit(com.melmetro.models.storelisting.PromoUnit).\n"
                  + " Expected:\n" + _infoPromoUnit + "\n"
                  + " Found:\n" + _existingPromoUnit);
        }
        // Three expected columns. AUTOINCREMENT is not part of what TableInfo compares, so the key
        // is described as a plain INTEGER column at key position 1.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAwardInstantBonusModel = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsAwardInstantBonusModel.put("awardInstantBonusId", new androidx.room.util.TableInfo.Column("awardInstantBonusId", "INTEGER", true, 1, null, 1));
        _columnsAwardInstantBonusModel.put("storyId", new androidx.room.util.TableInfo.Column("storyId", "TEXT", false, 0, null, 1));
        _columnsAwardInstantBonusModel.put("lookBookItemId", new androidx.room.util.TableInfo.Column("lookBookItemId", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAwardInstantBonusModel = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAwardInstantBonusModel = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAwardInstantBonusModel = new androidx.room.util.TableInfo("AwardInstantBonusModel", _columnsAwardInstantBonusModel, _foreignKeysAwardInstantBonusModel, _indicesAwardInstantBonusModel);
        final androidx.room.util.TableInfo _existingAwardInstantBonusModel = androidx.room.util.TableInfo.read(db, "AwardInstantBonusModel");
        if (!_infoAwardInstantBonusModel.equals(_existingAwardInstantBonusModel)) {
          return new RoomOpenHelper.ValidationResult(false, "AwardInstantBonusModel(com.melmetro.models.AwardInstantBonusModel).\n"
                  + " Expected:\n" + _infoAwardInstantBonusModel + "\n"
                  + " Found:\n" + _existingAwardInstantBonusModel);
        }
        // Two expected columns, both NOT NULL, with categoryId as the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLocationCategory = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsLocationCategory.put("categoryId", new androidx.room.util.TableInfo.Column("categoryId", "INTEGER", true, 1, null, 1));
        _columnsLocationCategory.put("categoryName", new androidx.room.util.TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLocationCategory = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLocationCategory = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoLocationCategory = new androidx.room.util.TableInfo("LocationCategory", _columnsLocationCategory, _foreignKeysLocationCategory, _indicesLocationCategory);
        final androidx.room.util.TableInfo _existingLocationCategory = androidx.room.util.TableInfo.read(db, "LocationCategory");
        if (!_infoLocationCategory.equals(_existingLocationCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "LocationCategory(com.melmetro.models.storelisting.LocationCategory).\n"
                  + " Expected:\n" + _infoLocationCategory + "\n"
                  + " Found:\n" + _existingLocationCategory);
        }
        // Three expected columns; age is the only nullable one, matching the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsProfileAttributes = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsProfileAttributes.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsProfileAttributes.put("age", new androidx.room.util.TableInfo.Column("age", "INTEGER", false, 0, null, 1));
        _columnsProfileAttributes.put("gender", new androidx.room.util.TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysProfileAttributes = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesProfileAttributes = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoProfileAttributes = new androidx.room.util.TableInfo("ProfileAttributes", _columnsProfileAttributes, _foreignKeysProfileAttributes, _indicesProfileAttributes);
        final androidx.room.util.TableInfo _existingProfileAttributes = androidx.room.util.TableInfo.read(db, "ProfileAttributes");
        if (!_infoProfileAttributes.equals(_existingProfileAttributes)) {
          return new RoomOpenHelper.ValidationResult(false, "ProfileAttributes(com.melmetro.models.user.ProfileAttributes).\n"
                  + " Expected:\n" + _infoProfileAttributes + "\n"
                  + " Found:\n" + _existingProfileAttributes);
        }
        // Seven expected columns with every entry NOT NULL, including skLink; the AUTOINCREMENT id
        // is again described as a plain INTEGER key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsEarnBonusKicksBanner = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsEarnBonusKicksBanner.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEarnBonusKicksBanner.put("friendImageUrl", new androidx.room.util.TableInfo.Column("friendImageUrl", "TEXT", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("friendName", new androidx.room.util.TableInfo.Column("friendName", "TEXT", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("bonusAmountType", new androidx.room.util.TableInfo.Column("bonusAmountType", "INTEGER", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("skLink", new androidx.room.util.TableInfo.Column("skLink", "TEXT", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("kickAmount", new androidx.room.util.TableInfo.Column("kickAmount", "INTEGER", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("descriptionText", new androidx.room.util.TableInfo.Column("descriptionText", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysEarnBonusKicksBanner = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesEarnBonusKicksBanner = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoEarnBonusKicksBanner = new androidx.room.util.TableInfo("EarnBonusKicksBanner", _columnsEarnBonusKicksBanner, _foreignKeysEarnBonusKicksBanner, _indicesEarnBonusKicksBanner);
        final androidx.room.util.TableInfo _existingEarnBonusKicksBanner = androidx.room.util.TableInfo.read(db, "EarnBonusKicksBanner");
        if (!_infoEarnBonusKicksBanner.equals(_existingEarnBonusKicksBanner)) {
          return new RoomOpenHelper.ValidationResult(false, "EarnBonusKicksBanner(com.melmetro.models.storelisting.EarnBonusKicksBanner).\n"
                  + " Expected:\n" + _infoEarnBonusKicksBanner + "\n"
                  + " Found:\n" + _existingEarnBonusKicksBanner);
        }
        // Two expected columns, with the text lookbookId as key position 1 and quizIds NOT NULL.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsQuizCompletedModel = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsQuizCompletedModel.put("lookbookId", new androidx.room.util.TableInfo.Column("lookbookId", "TEXT", true, 1, null, 1));
        _columnsQuizCompletedModel.put("quizIds", new androidx.room.util.TableInfo.Column("quizIds", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysQuizCompletedModel = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesQuizCompletedModel = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoQuizCompletedModel = new androidx.room.util.TableInfo("QuizCompletedModel", _columnsQuizCompletedModel, _foreignKeysQuizCompletedModel, _indicesQuizCompletedModel);
        final androidx.room.util.TableInfo _existingQuizCompletedModel = androidx.room.util.TableInfo.read(db, "QuizCompletedModel");
        if (!_infoQuizCompletedModel.equals(_existingQuizCompletedModel)) {
          return new RoomOpenHelper.ValidationResult(false, "QuizCompletedModel(com.melmetro.models.QuizCompletedModel).\n"
                  + " Expected:\n" + _infoQuizCompletedModel + "\n"
                  + " Found:\n" + _existingQuizCompletedModel);
        }
        // Same five expectations as PromoUnit, checked separately against the DiscoverPromoUnit
        // table.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDiscoverPromoUnit = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsDiscoverPromoUnit.put("promoUnitId", new androidx.room.util.TableInfo.Column("promoUnitId", "INTEGER", true, 1, null, 1));
        _columnsDiscoverPromoUnit.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsDiscoverPromoUnit.put("priority", new androidx.room.util.TableInfo.Column("priority", "TEXT", true, 0, null, 1));
        _columnsDiscoverPromoUnit.put("mainImageUrl", new androidx.room.util.TableInfo.Column("mainImageUrl", "TEXT", true, 0, null, 1));
        _columnsDiscoverPromoUnit.put("skLink", new androidx.room.util.TableInfo.Column("skLink", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDiscoverPromoUnit = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDiscoverPromoUnit = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDiscoverPromoUnit = new androidx.room.util.TableInfo("DiscoverPromoUnit", _columnsDiscoverPromoUnit, _foreignKeysDiscoverPromoUnit, _indicesDiscoverPromoUnit);
        final androidx.room.util.TableInfo _existingDiscoverPromoUnit = androidx.room.util.TableInfo.read(db, "DiscoverPromoUnit");
        if (!_infoDiscoverPromoUnit.equals(_existingDiscoverPromoUnit)) {
          return new RoomOpenHelper.ValidationResult(false, "DiscoverPromoUnit(com.melmetro.models.discover.DiscoverPromoUnit).\n"
                  + " Expected:\n" + _infoDiscoverPromoUnit + "\n"
                  + " Found:\n" + _existingDiscoverPromoUnit);
        }
        // Six expected columns; refreshTimestamp is the only nullable one.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDiscoverListing = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsDiscoverListing.put("widgetId", new androidx.room.util.TableInfo.Column("widgetId", "TEXT", true, 1, null, 1));
        _columnsDiscoverListing.put("headerType", new androidx.room.util.TableInfo.Column("headerType", "INTEGER", true, 0, null, 1));
        _columnsDiscoverListing.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDiscoverListing.put("contentType", new androidx.room.util.TableInfo.Column("contentType", "INTEGER", true, 0, null, 1));
        _columnsDiscoverListing.put("tiles", new androidx.room.util.TableInfo.Column("tiles", "TEXT", true, 0, null, 1));
        _columnsDiscoverListing.put("refreshTimestamp", new androidx.room.util.TableInfo.Column("refreshTimestamp", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDiscoverListing = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDiscoverListing = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDiscoverListing = new androidx.room.util.TableInfo("DiscoverListing", _columnsDiscoverListing, _foreignKeysDiscoverListing, _indicesDiscoverListing);
        final androidx.room.util.TableInfo _existingDiscoverListing = androidx.room.util.TableInfo.read(db, "DiscoverListing");
        if (!_infoDiscoverListing.equals(_existingDiscoverListing)) {
          return new RoomOpenHelper.ValidationResult(false, "DiscoverListing(com.melmetro.models.discover.DiscoverListing).\n"
                  + " Expected:\n" + _infoDiscoverListing + "\n"
                  + " Found:\n" + _existingDiscoverListing);
        }
        // Ten expected columns; recognizedProducts and rejectionReason are the only nullable ones,
        // and the two dates are expected as TEXT.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsReceiptScan = new HashMap<String, androidx.room.util.TableInfo.Column>(10);
        _columnsReceiptScan.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsReceiptScan.put("estimatedKicks", new androidx.room.util.TableInfo.Column("estimatedKicks", "INTEGER", true, 0, null, 1));
        _columnsReceiptScan.put("receiptStatus", new androidx.room.util.TableInfo.Column("receiptStatus", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("purchaseTotal", new androidx.room.util.TableInfo.Column("purchaseTotal", "REAL", true, 0, null, 1));
        _columnsReceiptScan.put("purchaseDate", new androidx.room.util.TableInfo.Column("purchaseDate", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("submissionDate", new androidx.room.util.TableInfo.Column("submissionDate", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("recognizedProducts", new androidx.room.util.TableInfo.Column("recognizedProducts", "TEXT", false, 0, null, 1));
        _columnsReceiptScan.put("rejectionReason", new androidx.room.util.TableInfo.Column("rejectionReason", "TEXT", false, 0, null, 1));
        _columnsReceiptScan.put("chainName", new androidx.room.util.TableInfo.Column("chainName", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("chainLogoUrl", new androidx.room.util.TableInfo.Column("chainLogoUrl", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysReceiptScan = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesReceiptScan = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoReceiptScan = new androidx.room.util.TableInfo("ReceiptScan", _columnsReceiptScan, _foreignKeysReceiptScan, _indicesReceiptScan);
        final androidx.room.util.TableInfo _existingReceiptScan = androidx.room.util.TableInfo.read(db, "ReceiptScan");
        if (!_infoReceiptScan.equals(_existingReceiptScan)) {
          return new RoomOpenHelper.ValidationResult(false, "ReceiptScan(com.melmetro.models.receipts.ReceiptScan).\n"
                  + " Expected:\n" + _infoReceiptScan + "\n"
                  + " Found:\n" + _existingReceiptScan);
        }
        // Seventeen expected columns for AdEntity; eleven of them are nullable and six are NOT
        // NULL, including start and end.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAdEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(17);
        _columnsAdEntity.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAdEntity.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("awards", new androidx.room.util.TableInfo.Column("awards", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("engagementStatus", new androidx.room.util.TableInfo.Column("engagementStatus", "TEXT", false, 0, null, 1));
        _columnsAdEntity.put("minQuantity", new androidx.room.util.TableInfo.Column("minQuantity", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("maxQuantity", new androidx.room.util.TableInfo.Column("maxQuantity", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("minAmountInCents", new androidx.room.util.TableInfo.Column("minAmountInCents", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("maxAmountInCents", new androidx.room.util.TableInfo.Column("maxAmountInCents", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("frequencyCapPer30Days", new androidx.room.util.TableInfo.Column("frequencyCapPer30Days", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("receiptScanId", new androidx.room.util.TableInfo.Column("receiptScanId", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("productFamilyImage", new androidx.room.util.TableInfo.Column("productFamilyImage", "TEXT", false, 0, null, 1));
        _columnsAdEntity.put("largeProductFamilyImage", new androidx.room.util.TableInfo.Column("largeProductFamilyImage", "TEXT", false, 0, null, 1));
        _columnsAdEntity.put("start", new androidx.room.util.TableInfo.Column("start", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("end", new androidx.room.util.TableInfo.Column("end", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("ontologyNodename", new androidx.room.util.TableInfo.Column("ontologyNodename", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAdEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAdEntity = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAdEntity = new androidx.room.util.TableInfo("AdEntity", _columnsAdEntity, _foreignKeysAdEntity, _indicesAdEntity);
        final androidx.room.util.TableInfo _existingAdEntity = androidx.room.util.TableInfo.read(db, "AdEntity");
        if (!_infoAdEntity.equals(_existingAdEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AdEntity(com.melmetro.models.receipts.AdEntity).\n"
                  + " Expected:\n" + _infoAdEntity + "\n"
                  + " Found:\n" + _existingAdEntity);
        }
        // Capacity 38 matches the thirty-eight OfferDetails columns; only id and title are
        // expected as NOT NULL.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsOfferDetails = new HashMap<String, androidx.room.util.TableInfo.Column>(38);
        _columnsOfferDetails.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsOfferDetails.put("productFamilyId", new androidx.room.util.TableInfo.Column("productFamilyId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("offerBundleId", new androidx.room.util.TableInfo.Column("offerBundleId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("offerBundleIds", new androidx.room.util.TableInfo.Column("offerBundleIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("largeImageUrl", new androidx.room.util.TableInfo.Column("largeImageUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("mainImageUrl", new androidx.room.util.TableInfo.Column("mainImageUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("taxonomyName", new androidx.room.util.TableInfo.Column("taxonomyName", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsOfferDetails.put("kickAmount", new androidx.room.util.TableInfo.Column("kickAmount", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("scanCompleted", new androidx.room.util.TableInfo.Column("scanCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("receiptScanKicks", new androidx.room.util.TableInfo.Column("receiptScanKicks", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("receiptScanCompleted", new androidx.room.util.TableInfo.Column("receiptScanCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("countdownBonusScanMultiplier", new androidx.room.util.TableInfo.Column("countdownBonusScanMultiplier", "REAL", false, 0, null, 1));
        _columnsOfferDetails.put("receiptKickAmountText", new androidx.room.util.TableInfo.Column("receiptKickAmountText", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoKicks", new androidx.room.util.TableInfo.Column("videoKicks", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("videoUrl", new androidx.room.util.TableInfo.Column("videoUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoUrlType", new androidx.room.util.TableInfo.Column("videoUrlType", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("videoId", new androidx.room.util.TableInfo.Column("videoId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoThumbnailImageUrl", new androidx.room.util.TableInfo.Column("videoThumbnailImageUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoDescriptionText", new androidx.room.util.TableInfo.Column("videoDescriptionText", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("programmaticVideoCompleted", new androidx.room.util.TableInfo.Column("programmaticVideoCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("footerText", new androidx.room.util.TableInfo.Column("footerText", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("locationId", new androidx.room.util.TableInfo.Column("locationId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("isOfferBundle", new androidx.room.util.TableInfo.Column("isOfferBundle", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("chainId", new androidx.room.util.TableInfo.Column("chainId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("chainIds", new androidx.room.util.TableInfo.Column("chainIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("locationIds", new androidx.room.util.TableInfo.Column("locationIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("productFamilyIds", new androidx.room.util.TableInfo.Column("productFamilyIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("chainName", new androidx.room.util.TableInfo.Column("chainName", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("shelfImageRecScanCompleted", new androidx.room.util.TableInfo.Column("shelfImageRecScanCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("shelfImageRecScanKicks", new androidx.room.util.TableInfo.Column("shelfImageRecScanKicks", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("shelfImageRecScanAdId", new androidx.room.util.TableInfo.Column("shelfImageRecScanAdId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("isSpecial", new androidx.room.util.TableInfo.Column("isSpecial", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("kickRateDenominator", new androidx.room.util.TableInfo.Column("kickRateDenominator", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("kickRateMinimum", new androidx.room.util.TableInfo.Column("kickRateMinimum", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("kickRateMaximum", new androidx.room.util.TableInfo.Column("kickRateMaximum", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("minimumPurchaseRequirement", new androidx.room.util.TableInfo.Column("minimumPurchaseRequirement", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("bonusReceiptKicks", new androidx.room.util.TableInfo.Column("bonusReceiptKicks", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysOfferDetails = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesOfferDetails = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoOfferDetails = new androidx.room.util.TableInfo("OfferDetails", _columnsOfferDetails, _foreignKeysOfferDetails, _indicesOfferDetails);
        final androidx.room.util.TableInfo _existingOfferDetails = androidx.room.util.TableInfo.read(db, "OfferDetails");
        if (!_infoOfferDetails.equals(_existingOfferDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "OfferDetails(com.melmetro.models.offerdetails.OfferDetails).\n"
                  + " Expected:\n" + _infoOfferDetails + "\n"
                  + " Found:\n" + _existingOfferDetails);
        }
        // Three expected columns; timestamp nullable, userManualSkip NOT NULL, productFamilyId the
        // text key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSingleImageCaptureCountdown = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsSingleImageCaptureCountdown.put("productFamilyId", new androidx.room.util.TableInfo.Column("productFamilyId", "TEXT", true, 1, null, 1));
        _columnsSingleImageCaptureCountdown.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        _columnsSingleImageCaptureCountdown.put("userManualSkip", new androidx.room.util.TableInfo.Column("userManualSkip", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSingleImageCaptureCountdown = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSingleImageCaptureCountdown = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoSingleImageCaptureCountdown = new androidx.room.util.TableInfo("SingleImageCaptureCountdown", _columnsSingleImageCaptureCountdown, _foreignKeysSingleImageCaptureCountdown, _indicesSingleImageCaptureCountdown);
        final androidx.room.util.TableInfo _existingSingleImageCaptureCountdown = androidx.room.util.TableInfo.read(db, "SingleImageCaptureCountdown");
        if (!_infoSingleImageCaptureCountdown.equals(_existingSingleImageCaptureCountdown)) {
          return new RoomOpenHelper.ValidationResult(false, "SingleImageCaptureCountdown(com.melmetro.models.offerdetails.SingleImageCaptureCountdown).\n"
                  + " Expected:\n" + _infoSingleImageCaptureCountdown + "\n"
                  + " Found:\n" + _existingSingleImageCaptureCountdown);
        }
        // Reached only when all eighteen tables matched their expectations; the null message is
        // unused on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b75ff73b0cb821a269f06ffa34958cd0", "37eba8c6df5cb4b673c67ac1d9f7a0b7");
    // A null config.name makes the helper open an in-memory database instead of a file. The
    // callback is the RoomOpenHelper built above, so every create, upgrade and open event flows
    // through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder configuration, so the concrete helper class, and with it
    // the type of handle the delegate receives, is decided there rather than in this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the eighteen entity tables whose writes the tracker watches, so observers of a table are
   * told when a write touches it. The empty maps mean no FTS shadow tables and no views are
   * involved; a table missing from this list would never notify its observers.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "InvitedFriend","VideoMetaData","MelmetroVisit","BrandedLookbookModel","PhysicalStoreListing","VirtualStoreListing","PromoUnit","AwardInstantBonusModel","LocationCategory","ProfileAttributes","EarnBonusKicksBanner","QuizCompletedModel","DiscoverPromoUnit","DiscoverListing","ReceiptScan","AdEntity","OfferDetails","SingleImageCaptureCountdown");
  }

  /**
   * Empties every entity table while keeping the schema, then compacts the file. It throws on the
   * main thread unless main-thread queries were allowed on the builder.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Getting the writable database opens the file if it is not open yet, which may run create or
    // migration callbacks before any delete happens.
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eighteen deletes run in one transaction, so either every table ends up empty or, on
      // failure, none is changed.
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        // No table declares foreign keys, so the deletion order does not matter and no delete can
        // be blocked by a reference from another table.
        _db.execSQL("DELETE FROM `InvitedFriend`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `InvitedFriend`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `VideoMetaData`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `VideoMetaData`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `MelmetroVisit`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `MelmetroVisit`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `BrandedLookbookModel`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `BrandedLookbookModel`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `PhysicalStoreListing`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `PhysicalStoreListing`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `VirtualStoreListing`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `VirtualStoreListing`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `PromoUnit`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `PromoUnit`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        // DELETE does not reset sqlite_sequence, so after clearing, new awardInstantBonusId values
        // continue above the highest id ever issued rather than starting again at 1;
        // EarnBonusKicksBanner ids behave the same way.
        _db.execSQL("DELETE FROM `AwardInstantBonusModel`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `AwardInstantBonusModel`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `LocationCategory`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `LocationCategory`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `ProfileAttributes`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `ProfileAttributes`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `EarnBonusKicksBanner`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `EarnBonusKicksBanner`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `QuizCompletedModel`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `QuizCompletedModel`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `DiscoverPromoUnit`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `DiscoverPromoUnit`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `DiscoverListing`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `DiscoverListing`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `ReceiptScan`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `ReceiptScan`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `AdEntity`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `AdEntity`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `OfferDetails`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `OfferDetails`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `SingleImageCaptureCountdown`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `SingleImageCaptureCountdown`");
      }
      // Without this call, endTransaction rolls back and every delete above is undone.
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally releases it even when a delete throws; once no
      // transaction remains open, the parent also lets the invalidation tracker notice the cleared
      // tables.
      super.endTransaction();
      // checkpoint the WAL, then reclaim space unless still inside a transaction
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when clearAllTables is called from within
      // an outer transaction the compaction is skipped and only the deletes take effect.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "VACUUM");
        }
      }
    }
  }

  /**
   * Returns eleven Migration objects that Room adds to its migration container during init. Each
   * object reports its own start and end version, so list position does not pick the path; a fresh
   * list of new instances is built on every call.
   */
  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      @NonNull Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration1To2(),
        new Migration2To3(),
        new Migration4To5(),
        new Migration5To6(),
        new Migration6To7(),
        new Migration7To8(),
        new Migration10To11(),
        new Migration11To12(),
        new Migration13To14(),
        new Migration14To15(),
        new Migration16To17());
  }

  /**
   * An empty set means Room expects no AutoMigrationSpec instance to be supplied on the builder
   * for these migrations.
   */
  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports; at init Room
   * checks that an instance of every listed converter class was supplied to the builder and fails
   * otherwise.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InvitedFriendDao.class, InvitedFriendDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoMetaDataDao.class, VideoMetaDataDao2.getRequiredConverters());
    _typeConvertersMap.put(BrandedLookbookDao.class, BrandedLookbookDao2.getRequiredConverters());
    _typeConvertersMap.put(QuizCompletedDao.class, QuizCompletedDaoImpl.getRequiredConverters());
    // The key is the interface type MelmetroVisitDao while the converters come from VisitDao,
    // mirroring which class melmetroVisitDao actually constructs.
    _typeConvertersMap.put(MelmetroVisitDao.class, VisitDao.getRequiredConverters());
    _typeConvertersMap.put(PhysicalStoreListingDao.class, PhysicalStoreListingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VirtualStoreListingDao.class, VirtualStoreListingDao2.getRequiredConverters());
    _typeConvertersMap.put(LocationCategoryDao.class, LocationCategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PromoUnitDao.class, PromoUnitDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AwardInstantBonusDao.class, AwardInstantBonusDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ProfileAttributesDao.class, ProfileAttributesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EarnBonusKicksBannerDao.class, EarnBonusKicksBannerDao2.getRequiredConverters());
    _typeConvertersMap.put(DiscoverPromoUnitDao.class, DiscoverPromoUnitDao2.getRequiredConverters());
    _typeConvertersMap.put(DiscoverListingDao.class, DiscoverListingDao2.getRequiredConverters());
    _typeConvertersMap.put(ReceiptScanDao.class, ReceiptScanDao_Impl.getRequiredConverters());
    // AdDao is paired with AdEntityDao here, the same class that adDao constructs.
    _typeConvertersMap.put(AdDao.class, AdEntityDao.getRequiredConverters());
    _typeConvertersMap.put(OfferDetailsDao.class, OfferDetailsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SingleImageCaptureCountdownDao.class, SingleImageCaptureCountdownDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the common path returns the cached DAO without locking, and only the
   * first callers take the database monitor, where the second null check stops two threads that
   * raced past the first check from building two instances. Every accessor locks on this same
   * object, so first calls to different DAOs briefly serialise with each other.
   */
  @Override
  public InvitedFriendDao invitedFriendDao() {
    if (_invitedFriendDao != null) {
      return _invitedFriendDao;
    } else {
      synchronized(this) {
        if(_invitedFriendDao == null) {
          _invitedFriendDao = new InvitedFriendDao_Impl(this);
        }
        return _invitedFriendDao;
      }
    }
  }

  /**
   * Same lazy pattern; the VideoMetaDataDao interface is filled with a VideoMetaDataDao2 built on
   * this database.
   */
  @Override
  public VideoMetaDataDao videoMetaDataDao() {
    if (_videoMetaDataDao != null) {
      return _videoMetaDataDao;
    } else {
      synchronized(this) {
        if(_videoMetaDataDao == null) {
          _videoMetaDataDao = new VideoMetaDataDao2(this);
        }
        return _videoMetaDataDao;
      }
    }
  }

  /**
   * Same lazy pattern; the BrandedLookbookDao interface is filled with a BrandedLookbookDao2.
   */
  @Override
  public BrandedLookbookDao brandedLookbookDao() {
    if (_brandedLookbookDao != null) {
      return _brandedLookbookDao;
    } else {
      synchronized(this) {
        if(_brandedLookbookDao == null) {
          _brandedLookbookDao = new BrandedLookbookDao2(this);
        }
        return _brandedLookbookDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a QuizCompletedDaoImpl the first time it is needed.
   */
  @Override
  public QuizCompletedDao quizCompletedDao() {
    if (_quizCompletedDao != null) {
      return _quizCompletedDao;
    } else {
      synchronized(this) {
        if(_quizCompletedDao == null) {
          _quizCompletedDao = new QuizCompletedDaoImpl(this);
        }
        return _quizCompletedDao;
      }
    }
  }

  /**
   * Same lazy pattern; note the instance built is a VisitDao, not a class named after
   * MelmetroVisitDao.
   */
  @Override
  public MelmetroVisitDao melmetroVisitDao() {
    if (_melmetroVisitDao != null) {
      return _melmetroVisitDao;
    } else {
      synchronized(this) {
        if(_melmetroVisitDao == null) {
          _melmetroVisitDao = new VisitDao(this);
        }
        return _melmetroVisitDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a PhysicalStoreListingDaoImpl on first use.
   */
  @Override
  public PhysicalStoreListingDao physicalStoreListingDao() {
    if (_physicalStoreListingDao != null) {
      return _physicalStoreListingDao;
    } else {
      synchronized(this) {
        if(_physicalStoreListingDao == null) {
          _physicalStoreListingDao = new PhysicalStoreListingDaoImpl(this);
        }
        return _physicalStoreListingDao;
      }
    }
  }

  /**
   * Same lazy pattern; the VirtualStoreListingDao interface is filled with a
   * VirtualStoreListingDao2.
   */
  @Override
  public VirtualStoreListingDao virtualStoreListingDao() {
    if (_virtualStoreListingDao != null) {
      return _virtualStoreListingDao;
    } else {
      synchronized(this) {
        if(_virtualStoreListingDao == null) {
          _virtualStoreListingDao = new VirtualStoreListingDao2(this);
        }
        return _virtualStoreListingDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a LocationCategoryDaoImpl on first use.
   */
  @Override
  public LocationCategoryDao locationCategoryDao() {
    if (_locationCategoryDao != null) {
      return _locationCategoryDao;
    } else {
      synchronized(this) {
        if(_locationCategoryDao == null) {
          _locationCategoryDao = new LocationCategoryDaoImpl(this);
        }
        return _locationCategoryDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a PromoUnitDaoImpl on first use.
   */
  @Override
  public PromoUnitDao promoUnitDao() {
    if (_promoUnitDao != null) {
      return _promoUnitDao;
    } else {
      synchronized(this) {
        if(_promoUnitDao == null) {
          _promoUnitDao = new PromoUnitDaoImpl(this);
        }
        return _promoUnitDao;
      }
    }
  }

  /**
   * Same lazy pattern, building an AwardInstantBonusDaoImpl on first use.
   */
  @Override
  public AwardInstantBonusDao awardInstantBonusDao() {
    if (_awardInstantBonusDao != null) {
      return _awardInstantBonusDao;
    } else {
      synchronized(this) {
        if(_awardInstantBonusDao == null) {
          _awardInstantBonusDao = new AwardInstantBonusDaoImpl(this);
        }
        return _awardInstantBonusDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a ProfileAttributesDaoImpl on first use.
   */
  @Override
  public ProfileAttributesDao profileAttributesDao() {
    if (_profileAttributesDao != null) {
      return _profileAttributesDao;
    } else {
      synchronized(this) {
        if(_profileAttributesDao == null) {
          _profileAttributesDao = new ProfileAttributesDaoImpl(this);
        }
        return _profileAttributesDao;
      }
    }
  }

  /**
   * Same lazy pattern; the EarnBonusKicksBannerDao interface is filled with an
   * EarnBonusKicksBannerDao2.
   */
  @Override
  public EarnBonusKicksBannerDao earnBonusKicksBannerDao() {
    if (_earnBonusKicksBannerDao != null) {
      return _earnBonusKicksBannerDao;
    } else {
      synchronized(this) {
        if(_earnBonusKicksBannerDao == null) {
          _earnBonusKicksBannerDao = new EarnBonusKicksBannerDao2(this);
        }
        return _earnBonusKicksBannerDao;
      }
    }
  }

  /**
   * Same lazy pattern; the DiscoverPromoUnitDao interface is filled with a DiscoverPromoUnitDao2.
   */
  @Override
  public DiscoverPromoUnitDao discoverPromoUnitDao() {
    if (_discoverPromoUnitDao != null) {
      return _discoverPromoUnitDao;
    } else {
      synchronized(this) {
        if(_discoverPromoUnitDao == null) {
          _discoverPromoUnitDao = new DiscoverPromoUnitDao2(this);
        }
        return _discoverPromoUnitDao;
      }
    }
  }

  /**
   * Same lazy pattern; the DiscoverListingDao interface is filled with a DiscoverListingDao2.
   */
  @Override
  public DiscoverListingDao discoverListingDao() {
    if (_discoverListingDao != null) {
      return _discoverListingDao;
    } else {
      synchronized(this) {
        if(_discoverListingDao == null) {
          _discoverListingDao = new DiscoverListingDao2(this);
        }
        return _discoverListingDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a ReceiptScanDao_Impl on first use.
   */
  @Override
  public ReceiptScanDao receiptScanDao() {
    if (_receiptScanDao != null) {
      return _receiptScanDao;
    } else {
      synchronized(this) {
        if(_receiptScanDao == null) {
          _receiptScanDao = new ReceiptScanDao_Impl(this);
        }
        return _receiptScanDao;
      }
    }
  }

  /**
   * Same lazy pattern; the AdDao interface is filled with an AdEntityDao, matching the converter
   * pairing above.
   */
  @Override
  public AdDao adDao() {
    if (_adDao != null) {
      return _adDao;
    } else {
      synchronized(this) {
        if(_adDao == null) {
          _adDao = new AdEntityDao(this);
        }
        return _adDao;
      }
    }
  }

  /**
   * Same lazy pattern, building an OfferDetailsDaoImpl on first use.
   */
  @Override
  public OfferDetailsDao offerDetailsDao() {
    if (_offerDetailsDao != null) {
      return _offerDetailsDao;
    } else {
      synchronized(this) {
        if(_offerDetailsDao == null) {
          _offerDetailsDao = new OfferDetailsDaoImpl(this);
        }
        return _offerDetailsDao;
      }
    }
  }

  /**
   * Same lazy pattern, building a SingleImageCaptureCountdownDaoImpl on first use; like every
   * accessor, it returns the same instance on every later call.
   */
  @Override
  public SingleImageCaptureCountdownDao singleImageCaptureCountdownDao() {
    if (_singleImageCaptureCountdownDao != null) {
      return _singleImageCaptureCountdownDao;
    } else {
      synchronized(this) {
        if(_singleImageCaptureCountdownDao == null) {
          _singleImageCaptureCountdownDao = new SingleImageCaptureCountdownDaoImpl(this);
        }
        return _singleImageCaptureCountdownDao;
      }
    }
  }
}
