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
import cache.DiscoverListingDao;
import app.cache.DiscoverListingDao2;
import cache.DiscoverPromoUnitDao;
import app.cache.DiscoverPromoUnitDao2;
import cache.EarnBonusKicksBannerDao;
import app.cache.EarnBonusKicksBannerDao2;
import app.cache.InvitedFriendDao;
import app.cache.InvitedFriendDao_Impl;
import app.cache.LocationCategoryDao;
import cache.LocationCategoryDaoImpl;
import app.cache.OfferDetailsDao;
import app.cache.OfferDetailsDaoImpl;
import app.cache.PhysicalStoreListingDao;
import cache.PhysicalStoreListingDaoImpl;
import app.cache.ProfileAttributesDao;
import cache.ProfileAttributesDaoImpl;
import app.cache.PromoUnitDao;
import cache.PromoUnitDaoImpl;
import app.cache.QuizCompletedDao;
import cache.QuizCompletedDaoImpl;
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

import t7.h_2;

@com.newrelic.agent.android.instrumentation.Instrumented
public final class MelmetroRoomDatabase_Impl extends MelmetroRoomDatabase {
  /**
   * Every DAO field is volatile because the getters read it outside the lock.
   */
  public volatile InvitedFriendDao _invitedFriendDao;

  public volatile VideoMetaDataDao _videoMetaDataDao;

  public volatile BrandedLookbookDao _brandedLookbookDao;

  public volatile QuizCompletedDao _quizCompletedDao;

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

  public volatile AdDao _adDao;

  public volatile OfferDetailsDao _offerDetailsDao;

  public volatile SingleImageCaptureCountdownDao _singleImageCaptureCountdownDao;

  @Override
  public h_2 createOpenHelper(DatabaseConfiguration config) {
    // 17 is the schema version the open helper expects. The auto-migration list further down has
    // no step for 3→4, 8→9, 9→10, 12→13 or 15→16. Upgrading across those versions works only if
    // the configuration supplies a matching migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(t7.g_2 db) {
        // platform databases go through the New Relic instrumentation, others execute directly
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `InvitedFriend` (`userId` TEXT NOT NULL, `name` TEXT, `kicksAward` INTEGER NOT NULL, `kicksAwarded` INTEGER NOT NULL, `timeLeftInMillis` INTEGER NOT NULL, `joinedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `InvitedFriend` (`userId` TEXT NOT NULL, `name` TEXT, `kicksAward` INTEGER NOT NULL, `kicksAwarded` INTEGER NOT NULL, `timeLeftInMillis` INTEGER NOT NULL, `joinedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `VideoMetaData` (`adId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `kicksToGrant` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`adId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `VideoMetaData` (`adId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `kicksToGrant` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`adId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `MelmetroVisit` (`visitId` TEXT NOT NULL, `foursquareLocationId` TEXT NOT NULL, `arrivalTimestamp` INTEGER NOT NULL, `foursquareConfidence` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`visitId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `MelmetroVisit` (`visitId` TEXT NOT NULL, `foursquareLocationId` TEXT NOT NULL, `arrivalTimestamp` INTEGER NOT NULL, `foursquareConfidence` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`visitId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `BrandedLookbookModel` (`id` TEXT NOT NULL, `coverImage` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `engagementUrls` TEXT NOT NULL, `impressionUrls` TEXT NOT NULL, `items` TEXT NOT NULL, `name` TEXT NOT NULL, `nextAdId` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `isSaved` INTEGER NOT NULL, `saveTime` INTEGER, `kickAmount` INTEGER NOT NULL, `quizId` TEXT, `quizName` TEXT, `questions` TEXT, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `BrandedLookbookModel` (`id` TEXT NOT NULL, `coverImage` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `engagementUrls` TEXT NOT NULL, `impressionUrls` TEXT NOT NULL, `items` TEXT NOT NULL, `name` TEXT NOT NULL, `nextAdId` TEXT, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `isSaved` INTEGER NOT NULL, `saveTime` INTEGER, `kickAmount` INTEGER NOT NULL, `quizId` TEXT, `quizName` TEXT, `questions` TEXT, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `PhysicalStoreListing` (`locationId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `chainImageUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `hasWalkinBonus` INTEGER NOT NULL, `linkedCardPriceHighlight` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `purchaseKickAmountText` TEXT, `receiptKickAmountText` TEXT NOT NULL, `scanKickAmount` INTEGER NOT NULL, `walkinKickAmount` INTEGER NOT NULL, `lastKnownDistance` REAL NOT NULL, `countdownBonusWalkinKicks` INTEGER, `countdownBonusScanMultiplier` REAL, `bonusWalkinKicksAvailable` INTEGER NOT NULL, PRIMARY KEY(`locationId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `PhysicalStoreListing` (`locationId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `chainImageUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `hasWalkinBonus` INTEGER NOT NULL, `linkedCardPriceHighlight` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `purchaseKickAmountText` TEXT, `receiptKickAmountText` TEXT NOT NULL, `scanKickAmount` INTEGER NOT NULL, `walkinKickAmount` INTEGER NOT NULL, `lastKnownDistance` REAL NOT NULL, `countdownBonusWalkinKicks` INTEGER, `countdownBonusScanMultiplier` REAL, `bonusWalkinKicksAvailable` INTEGER NOT NULL, PRIMARY KEY(`locationId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // categoryIds is the only column in the schema with a DEFAULT. Rows that existed before
          // this column was added receive '[]' rather than violating NOT NULL.
          db.a1("CREATE TABLE IF NOT EXISTS `VirtualStoreListing` (`onlineStoreMerchantId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `onlineStoreClickKickTodayCompleted` INTEGER NOT NULL, `onlineStoreAwardBackgroundColorRgb` TEXT NOT NULL, `onlineStoreClickKickCompleted` INTEGER NOT NULL, `onlineStorePurchaseKickAmountText` TEXT NOT NULL, `onlineStoreEnablePriceHighlight` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `onlineStoreWebUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `onlineStoreStrikePrice` TEXT, `chainImageUrl` TEXT NOT NULL, `onlineStoreTotalAvailableOnlineOfferKicks` INTEGER NOT NULL, `featuredOrder` TEXT, `categoryIds` TEXT NOT NULL DEFAULT '[]', `displayIntegrationType` INTEGER NOT NULL, PRIMARY KEY(`onlineStoreMerchantId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `VirtualStoreListing` (`onlineStoreMerchantId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `onlineStoreClickKickTodayCompleted` INTEGER NOT NULL, `onlineStoreAwardBackgroundColorRgb` TEXT NOT NULL, `onlineStoreClickKickCompleted` INTEGER NOT NULL, `onlineStorePurchaseKickAmountText` TEXT NOT NULL, `onlineStoreEnablePriceHighlight` INTEGER NOT NULL, `chainId` INTEGER NOT NULL, `onlineStoreWebUrl` TEXT NOT NULL, `chainName` TEXT NOT NULL, `onlineStoreStrikePrice` TEXT, `chainImageUrl` TEXT NOT NULL, `onlineStoreTotalAvailableOnlineOfferKicks` INTEGER NOT NULL, `featuredOrder` TEXT, `categoryIds` TEXT NOT NULL DEFAULT '[]', `displayIntegrationType` INTEGER NOT NULL, PRIMARY KEY(`onlineStoreMerchantId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `PromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `PromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. EarnBonusKicksBanner uses
          // the same scheme.
          db.a1("CREATE TABLE IF NOT EXISTS `AwardInstantBonusModel` (`awardInstantBonusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` TEXT, `lookBookItemId` TEXT)");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `AwardInstantBonusModel` (`awardInstantBonusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` TEXT, `lookBookItemId` TEXT)");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `LocationCategory` (`categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `LocationCategory` (`categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `ProfileAttributes` (`id` INTEGER NOT NULL, `age` INTEGER, `gender` TEXT NOT NULL, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `ProfileAttributes` (`id` INTEGER NOT NULL, `age` INTEGER, `gender` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `EarnBonusKicksBanner` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `friendImageUrl` TEXT NOT NULL, `friendName` TEXT NOT NULL, `bonusAmountType` INTEGER NOT NULL, `skLink` TEXT NOT NULL, `kickAmount` INTEGER NOT NULL, `descriptionText` TEXT NOT NULL)");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `EarnBonusKicksBanner` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `friendImageUrl` TEXT NOT NULL, `friendName` TEXT NOT NULL, `bonusAmountType` INTEGER NOT NULL, `skLink` TEXT NOT NULL, `kickAmount` INTEGER NOT NULL, `descriptionText` TEXT NOT NULL)");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `QuizCompletedModel` (`lookbookId` TEXT NOT NULL, `quizIds` TEXT NOT NULL, PRIMARY KEY(`lookbookId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `QuizCompletedModel` (`lookbookId` TEXT NOT NULL, `quizIds` TEXT NOT NULL, PRIMARY KEY(`lookbookId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // DiscoverPromoUnit has the same columns as PromoUnit but is a separate table. Changing
          // one does not change the other.
          db.a1("CREATE TABLE IF NOT EXISTS `DiscoverPromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `DiscoverPromoUnit` (`promoUnitId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` TEXT NOT NULL, `mainImageUrl` TEXT NOT NULL, `skLink` TEXT, PRIMARY KEY(`promoUnitId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `DiscoverListing` (`widgetId` TEXT NOT NULL, `headerType` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentType` INTEGER NOT NULL, `tiles` TEXT NOT NULL, `refreshTimestamp` INTEGER, PRIMARY KEY(`widgetId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `DiscoverListing` (`widgetId` TEXT NOT NULL, `headerType` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentType` INTEGER NOT NULL, `tiles` TEXT NOT NULL, `refreshTimestamp` INTEGER, PRIMARY KEY(`widgetId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `ReceiptScan` (`id` INTEGER NOT NULL, `estimatedKicks` INTEGER NOT NULL, `receiptStatus` TEXT NOT NULL, `purchaseTotal` REAL NOT NULL, `purchaseDate` TEXT NOT NULL, `submissionDate` TEXT NOT NULL, `recognizedProducts` TEXT, `rejectionReason` TEXT, `chainName` TEXT NOT NULL, `chainLogoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `ReceiptScan` (`id` INTEGER NOT NULL, `estimatedKicks` INTEGER NOT NULL, `receiptStatus` TEXT NOT NULL, `purchaseTotal` REAL NOT NULL, `purchaseDate` TEXT NOT NULL, `submissionDate` TEXT NOT NULL, `recognizedProducts` TEXT, `rejectionReason` TEXT, `chainName` TEXT NOT NULL, `chainLogoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `AdEntity` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `awards` TEXT NOT NULL, `engagementStatus` TEXT, `minQuantity` INTEGER, `maxQuantity` INTEGER, `minAmountInCents` INTEGER, `maxAmountInCents` INTEGER, `frequencyCapPer30Days` INTEGER, `receiptScanId` INTEGER, `productFamilyImage` TEXT, `largeProductFamilyImage` TEXT, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `ontologyNodename` TEXT, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `AdEntity` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `awards` TEXT NOT NULL, `engagementStatus` TEXT, `minQuantity` INTEGER, `maxQuantity` INTEGER, `minAmountInCents` INTEGER, `maxAmountInCents` INTEGER, `frequencyCapPer30Days` INTEGER, `receiptScanId` INTEGER, `productFamilyImage` TEXT, `largeProductFamilyImage` TEXT, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `ontologyNodename` TEXT, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `OfferDetails` (`id` TEXT NOT NULL, `productFamilyId` TEXT, `offerBundleId` TEXT, `offerBundleIds` TEXT, `largeImageUrl` TEXT, `mainImageUrl` TEXT, `taxonomyName` TEXT, `title` TEXT NOT NULL, `kickAmount` INTEGER, `scanCompleted` INTEGER, `receiptScanKicks` INTEGER, `receiptScanCompleted` INTEGER, `countdownBonusScanMultiplier` REAL, `receiptKickAmountText` TEXT, `videoKicks` INTEGER, `videoUrl` TEXT, `videoUrlType` INTEGER, `videoId` TEXT, `videoThumbnailImageUrl` TEXT, `videoDescriptionText` TEXT, `programmaticVideoCompleted` INTEGER, `footerText` TEXT, `locationId` TEXT, `isOfferBundle` INTEGER, `chainId` TEXT, `chainIds` TEXT, `locationIds` TEXT, `productFamilyIds` TEXT, `chainName` TEXT, `shelfImageRecScanCompleted` INTEGER, `shelfImageRecScanKicks` INTEGER, `shelfImageRecScanAdId` TEXT, `isSpecial` INTEGER, `kickRateDenominator` INTEGER, `kickRateMinimum` INTEGER, `kickRateMaximum` INTEGER, `minimumPurchaseRequirement` INTEGER, `bonusReceiptKicks` INTEGER, PRIMARY KEY(`id`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `OfferDetails` (`id` TEXT NOT NULL, `productFamilyId` TEXT, `offerBundleId` TEXT, `offerBundleIds` TEXT, `largeImageUrl` TEXT, `mainImageUrl` TEXT, `taxonomyName` TEXT, `title` TEXT NOT NULL, `kickAmount` INTEGER, `scanCompleted` INTEGER, `receiptScanKicks` INTEGER, `receiptScanCompleted` INTEGER, `countdownBonusScanMultiplier` REAL, `receiptKickAmountText` TEXT, `videoKicks` INTEGER, `videoUrl` TEXT, `videoUrlType` INTEGER, `videoId` TEXT, `videoThumbnailImageUrl` TEXT, `videoDescriptionText` TEXT, `programmaticVideoCompleted` INTEGER, `footerText` TEXT, `locationId` TEXT, `isOfferBundle` INTEGER, `chainId` TEXT, `chainIds` TEXT, `locationIds` TEXT, `productFamilyIds` TEXT, `chainName` TEXT, `shelfImageRecScanCompleted` INTEGER, `shelfImageRecScanKicks` INTEGER, `shelfImageRecScanAdId` TEXT, `isSpecial` INTEGER, `kickRateDenominator` INTEGER, `kickRateMinimum` INTEGER, `kickRateMaximum` INTEGER, `minimumPurchaseRequirement` INTEGER, `bonusReceiptKicks` INTEGER, PRIMARY KEY(`id`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("CREATE TABLE IF NOT EXISTS `SingleImageCaptureCountdown` (`productFamilyId` TEXT NOT NULL, `timestamp` INTEGER, `userManualSkip` INTEGER NOT NULL, PRIMARY KEY(`productFamilyId`))");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS `SingleImageCaptureCountdown` (`productFamilyId` TEXT NOT NULL, `timestamp` INTEGER, `userManualSkip` INTEGER NOT NULL, PRIMARY KEY(`productFamilyId`))");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // room_master_table is created last, after all entity tables, and holds the identity row
          // inserted next.
          db.a1("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          // The identity hash written here must be identical to the first hash passed to
          // RoomOpenHelper below. Room compares the stored row with that hash on open, so editing
          // one without the other makes every existing database look foreign. The row always uses
          // id 42, and INSERT OR REPLACE keeps it a single row even when this runs again.
          db.a1("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b75ff73b0cb821a269f06ffa34958cd0')");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b75ff73b0cb821a269f06ffa34958cd0')");
        }
      }

      @Override
      public void dropAllTables(t7.g_2 db) {
        if (!((Object) db instanceof SQLiteDatabase)) {
          // Every drop uses IF EXISTS, so dropping a database where some tables were never created
          // does not fail.
          db.a1("DROP TABLE IF EXISTS `InvitedFriend`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `InvitedFriend`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `VideoMetaData`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `VideoMetaData`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `MelmetroVisit`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `MelmetroVisit`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `BrandedLookbookModel`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `BrandedLookbookModel`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `PhysicalStoreListing`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `PhysicalStoreListing`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `VirtualStoreListing`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `VirtualStoreListing`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `PromoUnit`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `PromoUnit`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `AwardInstantBonusModel`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `AwardInstantBonusModel`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `LocationCategory`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `LocationCategory`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `ProfileAttributes`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `ProfileAttributes`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `EarnBonusKicksBanner`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `EarnBonusKicksBanner`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `QuizCompletedModel`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `QuizCompletedModel`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `DiscoverPromoUnit`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `DiscoverPromoUnit`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `DiscoverListing`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `DiscoverListing`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `ReceiptScan`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `ReceiptScan`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `AdEntity`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `AdEntity`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `OfferDetails`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `OfferDetails`");
        }
        if (!((Object) db instanceof SQLiteDatabase)) {
          db.a1("DROP TABLE IF EXISTS `SingleImageCaptureCountdown`");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, "DROP TABLE IF EXISTS `SingleImageCaptureCountdown`");
        }
        // Callbacks are told about the destructive migration only after every table is gone. The
        // callback list may be null, in which case nothing is notified.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(t7.g_2 db) {
        // onCreate callbacks run after createAllTables, so the schema already exists when they
        // execute.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(t7.g_2 db) {
        // mDatabase must be assigned before the invalidation tracker is initialised and before
        // user callbacks run, so that code in those callbacks sees an open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(t7.g_2 db) {
        p7.b_2.b(db);
      }

      @Override
      public void onPostMigrate(t7.g_2 db) {
      }

      // Tables are checked in declaration order, and the first mismatch returns at once. A failure
      // names a single table, with its model class and the expected and found descriptions; later
      // tables are never inspected in that run. Success is reported only after all eighteen tables
      // match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(t7.g_2 db) {
        final HashMap<String, p7.f_2.a_2> _columnsInvitedFriend = new HashMap<String, p7.f_2.a_2>(6);
        // Each column entry has to mirror its CREATE statement: same name, type and NOT NULL flag.
        // The 1 in the fourth position appears only on the PRIMARY KEY column, and every other
        // column carries 0.
        _columnsInvitedFriend.put("userId", new p7.f_2.a_2("userId", "TEXT", true, 1, null, 1));
        _columnsInvitedFriend.put("name", new p7.f_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsInvitedFriend.put("kicksAward", new p7.f_2.a_2("kicksAward", "INTEGER", true, 0, null, 1));
        _columnsInvitedFriend.put("kicksAwarded", new p7.f_2.a_2("kicksAwarded", "INTEGER", true, 0, null, 1));
        _columnsInvitedFriend.put("timeLeftInMillis", new p7.f_2.a_2("timeLeftInMillis", "INTEGER", true, 0, null, 1));
        _columnsInvitedFriend.put("joinedTimestamp", new p7.f_2.a_2("joinedTimestamp", "INTEGER", true, 0, null, 1));
        // No table declares foreign keys or indices, so both sets stay empty. Adding an index to a
        // CREATE statement without listing it here would fail validation.
        final HashSet<p7.f_2.d_2> _foreignKeysInvitedFriend = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesInvitedFriend = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoInvitedFriend = new p7.f_2("InvitedFriend", _columnsInvitedFriend, _foreignKeysInvitedFriend, _indicesInvitedFriend);
        final p7.f_2 _existingInvitedFriend = p7.f_2.a(db, "InvitedFriend");
        if (!_infoInvitedFriend.equals(_existingInvitedFriend)) {
          return new RoomOpenHelper.ValidationResult(false, "InvitedFriend(com.melmetro.models.InvitedFriend).\n"
                  + " Expected:\n" + _infoInvitedFriend + "\n"
                  + " Found:\n" + _existingInvitedFriend);
        }
        final HashMap<String, p7.f_2.a_2> _columnsVideoMetaData = new HashMap<String, p7.f_2.a_2>(5);
        _columnsVideoMetaData.put("adId", new p7.f_2.a_2("adId", "TEXT", true, 1, null, 1));
        _columnsVideoMetaData.put("videoId", new p7.f_2.a_2("videoId", "TEXT", true, 0, null, 1));
        _columnsVideoMetaData.put("thumbnailUrl", new p7.f_2.a_2("thumbnailUrl", "TEXT", true, 0, null, 1));
        _columnsVideoMetaData.put("kicksToGrant", new p7.f_2.a_2("kicksToGrant", "INTEGER", true, 0, null, 1));
        _columnsVideoMetaData.put("title", new p7.f_2.a_2("title", "TEXT", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysVideoMetaData = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesVideoMetaData = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoVideoMetaData = new p7.f_2("VideoMetaData", _columnsVideoMetaData, _foreignKeysVideoMetaData, _indicesVideoMetaData);
        final p7.f_2 _existingVideoMetaData = p7.f_2.a(db, "VideoMetaData");
        if (!_infoVideoMetaData.equals(_existingVideoMetaData)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoMetaData(com.melmetro.models.VideoMetaData).\n"
                  + " Expected:\n" + _infoVideoMetaData + "\n"
                  + " Found:\n" + _existingVideoMetaData);
        }
        final HashMap<String, p7.f_2.a_2> _columnsMelmetroVisit = new HashMap<String, p7.f_2.a_2>(7);
        _columnsMelmetroVisit.put("visitId", new p7.f_2.a_2("visitId", "TEXT", true, 1, null, 1));
        _columnsMelmetroVisit.put("foursquareLocationId", new p7.f_2.a_2("foursquareLocationId", "TEXT", true, 0, null, 1));
        _columnsMelmetroVisit.put("arrivalTimestamp", new p7.f_2.a_2("arrivalTimestamp", "INTEGER", true, 0, null, 1));
        _columnsMelmetroVisit.put("foursquareConfidence", new p7.f_2.a_2("foursquareConfidence", "TEXT", true, 0, null, 1));
        _columnsMelmetroVisit.put("name", new p7.f_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsMelmetroVisit.put("latitude", new p7.f_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsMelmetroVisit.put("longitude", new p7.f_2.a_2("longitude", "REAL", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysMelmetroVisit = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesMelmetroVisit = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoMelmetroVisit = new p7.f_2("MelmetroVisit", _columnsMelmetroVisit, _foreignKeysMelmetroVisit, _indicesMelmetroVisit);
        final p7.f_2 _existingMelmetroVisit = p7.f_2.a(db, "MelmetroVisit");
        if (!_infoMelmetroVisit.equals(_existingMelmetroVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "MelmetroVisit(com.melmetro.models.location.MelmetroVisit).\n"
                  + " Expected:\n" + _infoMelmetroVisit + "\n"
                  + " Found:\n" + _existingMelmetroVisit);
        }
        final HashMap<String, p7.f_2.a_2> _columnsBrandedLookbookModel = new HashMap<String, p7.f_2.a_2>(17);
        _columnsBrandedLookbookModel.put("id", new p7.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsBrandedLookbookModel.put("coverImage", new p7.f_2.a_2("coverImage", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("subtitle", new p7.f_2.a_2("subtitle", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("description", new p7.f_2.a_2("description", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("engagementUrls", new p7.f_2.a_2("engagementUrls", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("impressionUrls", new p7.f_2.a_2("impressionUrls", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("items", new p7.f_2.a_2("items", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("name", new p7.f_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("nextAdId", new p7.f_2.a_2("nextAdId", "TEXT", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("startTimestamp", new p7.f_2.a_2("startTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("endTimestamp", new p7.f_2.a_2("endTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("isSaved", new p7.f_2.a_2("isSaved", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("saveTime", new p7.f_2.a_2("saveTime", "INTEGER", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("kickAmount", new p7.f_2.a_2("kickAmount", "INTEGER", true, 0, null, 1));
        _columnsBrandedLookbookModel.put("quizId", new p7.f_2.a_2("quizId", "TEXT", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("quizName", new p7.f_2.a_2("quizName", "TEXT", false, 0, null, 1));
        _columnsBrandedLookbookModel.put("questions", new p7.f_2.a_2("questions", "TEXT", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysBrandedLookbookModel = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesBrandedLookbookModel = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoBrandedLookbookModel = new p7.f_2("BrandedLookbookModel", _columnsBrandedLookbookModel, _foreignKeysBrandedLookbookModel, _indicesBrandedLookbookModel);
        final p7.f_2 _existingBrandedLookbookModel = p7.f_2.a(db, "BrandedLookbookModel");
        if (!_infoBrandedLookbookModel.equals(_existingBrandedLookbookModel)) {
          return new RoomOpenHelper.ValidationResult(false, "BrandedLookbookModel(com.melmetro.models.BrandedLookbookModel).\n"
                  + " Expected:\n" + _infoBrandedLookbookModel + "\n"
                  + " Found:\n" + _existingBrandedLookbookModel);
        }
        final HashMap<String, p7.f_2.a_2> _columnsPhysicalStoreListing = new HashMap<String, p7.f_2.a_2>(17);
        _columnsPhysicalStoreListing.put("locationId", new p7.f_2.a_2("locationId", "INTEGER", true, 1, null, 1));
        _columnsPhysicalStoreListing.put("timestamp", new p7.f_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("chainId", new p7.f_2.a_2("chainId", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("chainImageUrl", new p7.f_2.a_2("chainImageUrl", "TEXT", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("chainName", new p7.f_2.a_2("chainName", "TEXT", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("hasWalkinBonus", new p7.f_2.a_2("hasWalkinBonus", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("linkedCardPriceHighlight", new p7.f_2.a_2("linkedCardPriceHighlight", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("latitude", new p7.f_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("longitude", new p7.f_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("purchaseKickAmountText", new p7.f_2.a_2("purchaseKickAmountText", "TEXT", false, 0, null, 1));
        _columnsPhysicalStoreListing.put("receiptKickAmountText", new p7.f_2.a_2("receiptKickAmountText", "TEXT", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("scanKickAmount", new p7.f_2.a_2("scanKickAmount", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("walkinKickAmount", new p7.f_2.a_2("walkinKickAmount", "INTEGER", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("lastKnownDistance", new p7.f_2.a_2("lastKnownDistance", "REAL", true, 0, null, 1));
        _columnsPhysicalStoreListing.put("countdownBonusWalkinKicks", new p7.f_2.a_2("countdownBonusWalkinKicks", "INTEGER", false, 0, null, 1));
        _columnsPhysicalStoreListing.put("countdownBonusScanMultiplier", new p7.f_2.a_2("countdownBonusScanMultiplier", "REAL", false, 0, null, 1));
        _columnsPhysicalStoreListing.put("bonusWalkinKicksAvailable", new p7.f_2.a_2("bonusWalkinKicksAvailable", "INTEGER", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysPhysicalStoreListing = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesPhysicalStoreListing = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoPhysicalStoreListing = new p7.f_2("PhysicalStoreListing", _columnsPhysicalStoreListing, _foreignKeysPhysicalStoreListing, _indicesPhysicalStoreListing);
        final p7.f_2 _existingPhysicalStoreListing = p7.f_2.a(db, "PhysicalStoreListing");
        if (!_infoPhysicalStoreListing.equals(_existingPhysicalStoreListing)) {
          return new RoomOpenHelper.ValidationResult(false, "PhysicalStoreListing(com.melmetro.models.storelisting.PhysicalStoreListing).\n"
                  + " Expected:\n" + _infoPhysicalStoreListing + "\n"
                  + " Found:\n" + _existingPhysicalStoreListing);
        }
        final HashMap<String, p7.f_2.a_2> _columnsVirtualStoreListing = new HashMap<String, p7.f_2.a_2>(16);
        _columnsVirtualStoreListing.put("onlineStoreMerchantId", new p7.f_2.a_2("onlineStoreMerchantId", "TEXT", true, 1, null, 1));
        _columnsVirtualStoreListing.put("timestamp", new p7.f_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreClickKickTodayCompleted", new p7.f_2.a_2("onlineStoreClickKickTodayCompleted", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreAwardBackgroundColorRgb", new p7.f_2.a_2("onlineStoreAwardBackgroundColorRgb", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreClickKickCompleted", new p7.f_2.a_2("onlineStoreClickKickCompleted", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStorePurchaseKickAmountText", new p7.f_2.a_2("onlineStorePurchaseKickAmountText", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreEnablePriceHighlight", new p7.f_2.a_2("onlineStoreEnablePriceHighlight", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("chainId", new p7.f_2.a_2("chainId", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreWebUrl", new p7.f_2.a_2("onlineStoreWebUrl", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("chainName", new p7.f_2.a_2("chainName", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreStrikePrice", new p7.f_2.a_2("onlineStoreStrikePrice", "TEXT", false, 0, null, 1));
        _columnsVirtualStoreListing.put("chainImageUrl", new p7.f_2.a_2("chainImageUrl", "TEXT", true, 0, null, 1));
        _columnsVirtualStoreListing.put("onlineStoreTotalAvailableOnlineOfferKicks", new p7.f_2.a_2("onlineStoreTotalAvailableOnlineOfferKicks", "INTEGER", true, 0, null, 1));
        _columnsVirtualStoreListing.put("featuredOrder", new p7.f_2.a_2("featuredOrder", "TEXT", false, 0, null, 1));
        // The expected default is the literal text '[]' with its quotes, exactly as it appears in
        // the CREATE statement. If the two differ by even one character, validation fails for
        // VirtualStoreListing on every open.
        _columnsVirtualStoreListing.put("categoryIds", new p7.f_2.a_2("categoryIds", "TEXT", true, 0, "'[]'", 1));
        _columnsVirtualStoreListing.put("displayIntegrationType", new p7.f_2.a_2("displayIntegrationType", "INTEGER", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysVirtualStoreListing = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesVirtualStoreListing = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoVirtualStoreListing = new p7.f_2("VirtualStoreListing", _columnsVirtualStoreListing, _foreignKeysVirtualStoreListing, _indicesVirtualStoreListing);
        final p7.f_2 _existingVirtualStoreListing = p7.f_2.a(db, "VirtualStoreListing");
        if (!_infoVirtualStoreListing.equals(_existingVirtualStoreListing)) {
          return new RoomOpenHelper.ValidationResult(false, "VirtualStoreListing(com.melmetro.models.storelisting.VirtualStoreListing).\n"
                  + " Expected:\n" + _infoVirtualStoreListing + "\n"
                  + " Found:\n" + _existingVirtualStoreListing);
        }
        final HashMap<String, p7.f_2.a_2> _columnsPromoUnit = new HashMap<String, p7.f_2.a_2>(5);
        _columnsPromoUnit.put("promoUnitId", new p7.f_2.a_2("promoUnitId", "INTEGER", true, 1, null, 1));
        _columnsPromoUnit.put("timestamp", new p7.f_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPromoUnit.put("priority", new p7.f_2.a_2("priority", "TEXT", true, 0, null, 1));
        _columnsPromoUnit.put("mainImageUrl", new p7.f_2.a_2("mainImageUrl", "TEXT", true, 0, null, 1));
        _columnsPromoUnit.put("skLink", new p7.f_2.a_2("skLink", "TEXT", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysPromoUnit = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesPromoUnit = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoPromoUnit = new p7.f_2("PromoUnit", _columnsPromoUnit, _foreignKeysPromoUnit, _indicesPromoUnit);
        final p7.f_2 _existingPromoUnit = p7.f_2.a(db, "PromoUnit");
        if (!_infoPromoUnit.equals(_existingPromoUnit)) {
          return new RoomOpenHelper.ValidationResult(false, "PromoUnit(com.melmetro.models.storelisting.PromoUnit).\n"
                  + " Expected:\n" + _infoPromoUnit + "\n"
                  + " Found:\n" + _existingPromoUnit);
        }
        final HashMap<String, p7.f_2.a_2> _columnsAwardInstantBonusModel = new HashMap<String, p7.f_2.a_2>(3);
        // awardInstantBonusId is declared AUTOINCREMENT in SQL, yet it validates as a plain
        // INTEGER key. AUTOINCREMENT is not part of what gets compared here.
        _columnsAwardInstantBonusModel.put("awardInstantBonusId", new p7.f_2.a_2("awardInstantBonusId", "INTEGER", true, 1, null, 1));
        _columnsAwardInstantBonusModel.put("storyId", new p7.f_2.a_2("storyId", "TEXT", false, 0, null, 1));
        _columnsAwardInstantBonusModel.put("lookBookItemId", new p7.f_2.a_2("lookBookItemId", "TEXT", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysAwardInstantBonusModel = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesAwardInstantBonusModel = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoAwardInstantBonusModel = new p7.f_2("AwardInstantBonusModel", _columnsAwardInstantBonusModel, _foreignKeysAwardInstantBonusModel, _indicesAwardInstantBonusModel);
        final p7.f_2 _existingAwardInstantBonusModel = p7.f_2.a(db, "AwardInstantBonusModel");
        if (!_infoAwardInstantBonusModel.equals(_existingAwardInstantBonusModel)) {
          return new RoomOpenHelper.ValidationResult(false, "AwardInstantBonusModel(com.melmetro.models.AwardInstantBonusModel).\n"
                  + " Expected:\n" + _infoAwardInstantBonusModel + "\n"
                  + " Found:\n" + _existingAwardInstantBonusModel);
        }
        final HashMap<String, p7.f_2.a_2> _columnsLocationCategory = new HashMap<String, p7.f_2.a_2>(2);
        _columnsLocationCategory.put("categoryId", new p7.f_2.a_2("categoryId", "INTEGER", true, 1, null, 1));
        _columnsLocationCategory.put("categoryName", new p7.f_2.a_2("categoryName", "TEXT", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysLocationCategory = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesLocationCategory = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoLocationCategory = new p7.f_2("LocationCategory", _columnsLocationCategory, _foreignKeysLocationCategory, _indicesLocationCategory);
        final p7.f_2 _existingLocationCategory = p7.f_2.a(db, "LocationCategory");
        if (!_infoLocationCategory.equals(_existingLocationCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "LocationCategory(com.melmetro.models.storelisting.LocationCategory).\n"
                  + " Expected:\n" + _infoLocationCategory + "\n"
                  + " Found:\n" + _existingLocationCategory);
        }
        final HashMap<String, p7.f_2.a_2> _columnsProfileAttributes = new HashMap<String, p7.f_2.a_2>(3);
        _columnsProfileAttributes.put("id", new p7.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsProfileAttributes.put("age", new p7.f_2.a_2("age", "INTEGER", false, 0, null, 1));
        _columnsProfileAttributes.put("gender", new p7.f_2.a_2("gender", "TEXT", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysProfileAttributes = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesProfileAttributes = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoProfileAttributes = new p7.f_2("ProfileAttributes", _columnsProfileAttributes, _foreignKeysProfileAttributes, _indicesProfileAttributes);
        final p7.f_2 _existingProfileAttributes = p7.f_2.a(db, "ProfileAttributes");
        if (!_infoProfileAttributes.equals(_existingProfileAttributes)) {
          return new RoomOpenHelper.ValidationResult(false, "ProfileAttributes(com.melmetro.models.user.ProfileAttributes).\n"
                  + " Expected:\n" + _infoProfileAttributes + "\n"
                  + " Found:\n" + _existingProfileAttributes);
        }
        final HashMap<String, p7.f_2.a_2> _columnsEarnBonusKicksBanner = new HashMap<String, p7.f_2.a_2>(7);
        _columnsEarnBonusKicksBanner.put("id", new p7.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsEarnBonusKicksBanner.put("friendImageUrl", new p7.f_2.a_2("friendImageUrl", "TEXT", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("friendName", new p7.f_2.a_2("friendName", "TEXT", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("bonusAmountType", new p7.f_2.a_2("bonusAmountType", "INTEGER", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("skLink", new p7.f_2.a_2("skLink", "TEXT", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("kickAmount", new p7.f_2.a_2("kickAmount", "INTEGER", true, 0, null, 1));
        _columnsEarnBonusKicksBanner.put("descriptionText", new p7.f_2.a_2("descriptionText", "TEXT", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysEarnBonusKicksBanner = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesEarnBonusKicksBanner = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoEarnBonusKicksBanner = new p7.f_2("EarnBonusKicksBanner", _columnsEarnBonusKicksBanner, _foreignKeysEarnBonusKicksBanner, _indicesEarnBonusKicksBanner);
        final p7.f_2 _existingEarnBonusKicksBanner = p7.f_2.a(db, "EarnBonusKicksBanner");
        if (!_infoEarnBonusKicksBanner.equals(_existingEarnBonusKicksBanner)) {
          return new RoomOpenHelper.ValidationResult(false, "EarnBonusKicksBanner(com.melmetro.models.storelisting.EarnBonusKicksBanner).\n"
                  + " Expected:\n" + _infoEarnBonusKicksBanner + "\n"
                  + " Found:\n" + _existingEarnBonusKicksBanner);
        }
        final HashMap<String, p7.f_2.a_2> _columnsQuizCompletedModel = new HashMap<String, p7.f_2.a_2>(2);
        _columnsQuizCompletedModel.put("lookbookId", new p7.f_2.a_2("lookbookId", "TEXT", true, 1, null, 1));
        _columnsQuizCompletedModel.put("quizIds", new p7.f_2.a_2("quizIds", "TEXT", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysQuizCompletedModel = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesQuizCompletedModel = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoQuizCompletedModel = new p7.f_2("QuizCompletedModel", _columnsQuizCompletedModel, _foreignKeysQuizCompletedModel, _indicesQuizCompletedModel);
        final p7.f_2 _existingQuizCompletedModel = p7.f_2.a(db, "QuizCompletedModel");
        if (!_infoQuizCompletedModel.equals(_existingQuizCompletedModel)) {
          return new RoomOpenHelper.ValidationResult(false, "QuizCompletedModel(com.melmetro.models.QuizCompletedModel).\n"
                  + " Expected:\n" + _infoQuizCompletedModel + "\n"
                  + " Found:\n" + _existingQuizCompletedModel);
        }
        final HashMap<String, p7.f_2.a_2> _columnsDiscoverPromoUnit = new HashMap<String, p7.f_2.a_2>(5);
        _columnsDiscoverPromoUnit.put("promoUnitId", new p7.f_2.a_2("promoUnitId", "INTEGER", true, 1, null, 1));
        _columnsDiscoverPromoUnit.put("timestamp", new p7.f_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsDiscoverPromoUnit.put("priority", new p7.f_2.a_2("priority", "TEXT", true, 0, null, 1));
        _columnsDiscoverPromoUnit.put("mainImageUrl", new p7.f_2.a_2("mainImageUrl", "TEXT", true, 0, null, 1));
        _columnsDiscoverPromoUnit.put("skLink", new p7.f_2.a_2("skLink", "TEXT", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysDiscoverPromoUnit = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesDiscoverPromoUnit = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoDiscoverPromoUnit = new p7.f_2("DiscoverPromoUnit", _columnsDiscoverPromoUnit, _foreignKeysDiscoverPromoUnit, _indicesDiscoverPromoUnit);
        final p7.f_2 _existingDiscoverPromoUnit = p7.f_2.a(db, "DiscoverPromoUnit");
        if (!_infoDiscoverPromoUnit.equals(_existingDiscoverPromoUnit)) {
          return new RoomOpenHelper.ValidationResult(false, "DiscoverPromoUnit(com.melmetro.models.discover.DiscoverPromoUnit).\n"
                  + " Expected:\n" + _infoDiscoverPromoUnit + "\n"
                  + " Found:\n" + _existingDiscoverPromoUnit);
        }
        final HashMap<String, p7.f_2.a_2> _columnsDiscoverListing = new HashMap<String, p7.f_2.a_2>(6);
        _columnsDiscoverListing.put("widgetId", new p7.f_2.a_2("widgetId", "TEXT", true, 1, null, 1));
        _columnsDiscoverListing.put("headerType", new p7.f_2.a_2("headerType", "INTEGER", true, 0, null, 1));
        _columnsDiscoverListing.put("title", new p7.f_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsDiscoverListing.put("contentType", new p7.f_2.a_2("contentType", "INTEGER", true, 0, null, 1));
        _columnsDiscoverListing.put("tiles", new p7.f_2.a_2("tiles", "TEXT", true, 0, null, 1));
        _columnsDiscoverListing.put("refreshTimestamp", new p7.f_2.a_2("refreshTimestamp", "INTEGER", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysDiscoverListing = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesDiscoverListing = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoDiscoverListing = new p7.f_2("DiscoverListing", _columnsDiscoverListing, _foreignKeysDiscoverListing, _indicesDiscoverListing);
        final p7.f_2 _existingDiscoverListing = p7.f_2.a(db, "DiscoverListing");
        if (!_infoDiscoverListing.equals(_existingDiscoverListing)) {
          return new RoomOpenHelper.ValidationResult(false, "DiscoverListing(com.melmetro.models.discover.DiscoverListing).\n"
                  + " Expected:\n" + _infoDiscoverListing + "\n"
                  + " Found:\n" + _existingDiscoverListing);
        }
        final HashMap<String, p7.f_2.a_2> _columnsReceiptScan = new HashMap<String, p7.f_2.a_2>(10);
        _columnsReceiptScan.put("id", new p7.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsReceiptScan.put("estimatedKicks", new p7.f_2.a_2("estimatedKicks", "INTEGER", true, 0, null, 1));
        _columnsReceiptScan.put("receiptStatus", new p7.f_2.a_2("receiptStatus", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("purchaseTotal", new p7.f_2.a_2("purchaseTotal", "REAL", true, 0, null, 1));
        _columnsReceiptScan.put("purchaseDate", new p7.f_2.a_2("purchaseDate", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("submissionDate", new p7.f_2.a_2("submissionDate", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("recognizedProducts", new p7.f_2.a_2("recognizedProducts", "TEXT", false, 0, null, 1));
        _columnsReceiptScan.put("rejectionReason", new p7.f_2.a_2("rejectionReason", "TEXT", false, 0, null, 1));
        _columnsReceiptScan.put("chainName", new p7.f_2.a_2("chainName", "TEXT", true, 0, null, 1));
        _columnsReceiptScan.put("chainLogoUrl", new p7.f_2.a_2("chainLogoUrl", "TEXT", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysReceiptScan = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesReceiptScan = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoReceiptScan = new p7.f_2("ReceiptScan", _columnsReceiptScan, _foreignKeysReceiptScan, _indicesReceiptScan);
        final p7.f_2 _existingReceiptScan = p7.f_2.a(db, "ReceiptScan");
        if (!_infoReceiptScan.equals(_existingReceiptScan)) {
          return new RoomOpenHelper.ValidationResult(false, "ReceiptScan(com.melmetro.models.receipts.ReceiptScan).\n"
                  + " Expected:\n" + _infoReceiptScan + "\n"
                  + " Found:\n" + _existingReceiptScan);
        }
        final HashMap<String, p7.f_2.a_2> _columnsAdEntity = new HashMap<String, p7.f_2.a_2>(17);
        _columnsAdEntity.put("id", new p7.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsAdEntity.put("type", new p7.f_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("name", new p7.f_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("description", new p7.f_2.a_2("description", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("awards", new p7.f_2.a_2("awards", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("engagementStatus", new p7.f_2.a_2("engagementStatus", "TEXT", false, 0, null, 1));
        _columnsAdEntity.put("minQuantity", new p7.f_2.a_2("minQuantity", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("maxQuantity", new p7.f_2.a_2("maxQuantity", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("minAmountInCents", new p7.f_2.a_2("minAmountInCents", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("maxAmountInCents", new p7.f_2.a_2("maxAmountInCents", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("frequencyCapPer30Days", new p7.f_2.a_2("frequencyCapPer30Days", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("receiptScanId", new p7.f_2.a_2("receiptScanId", "INTEGER", false, 0, null, 1));
        _columnsAdEntity.put("productFamilyImage", new p7.f_2.a_2("productFamilyImage", "TEXT", false, 0, null, 1));
        _columnsAdEntity.put("largeProductFamilyImage", new p7.f_2.a_2("largeProductFamilyImage", "TEXT", false, 0, null, 1));
        _columnsAdEntity.put("start", new p7.f_2.a_2("start", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("end", new p7.f_2.a_2("end", "TEXT", true, 0, null, 1));
        _columnsAdEntity.put("ontologyNodename", new p7.f_2.a_2("ontologyNodename", "TEXT", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysAdEntity = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesAdEntity = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoAdEntity = new p7.f_2("AdEntity", _columnsAdEntity, _foreignKeysAdEntity, _indicesAdEntity);
        final p7.f_2 _existingAdEntity = p7.f_2.a(db, "AdEntity");
        if (!_infoAdEntity.equals(_existingAdEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AdEntity(com.melmetro.models.receipts.AdEntity).\n"
                  + " Expected:\n" + _infoAdEntity + "\n"
                  + " Found:\n" + _existingAdEntity);
        }
        // This map holds 38 entries, one per column of OfferDetails. Every column except id and
        // title is nullable, matching the CREATE statement.
        final HashMap<String, p7.f_2.a_2> _columnsOfferDetails = new HashMap<String, p7.f_2.a_2>(38);
        _columnsOfferDetails.put("id", new p7.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsOfferDetails.put("productFamilyId", new p7.f_2.a_2("productFamilyId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("offerBundleId", new p7.f_2.a_2("offerBundleId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("offerBundleIds", new p7.f_2.a_2("offerBundleIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("largeImageUrl", new p7.f_2.a_2("largeImageUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("mainImageUrl", new p7.f_2.a_2("mainImageUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("taxonomyName", new p7.f_2.a_2("taxonomyName", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("title", new p7.f_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsOfferDetails.put("kickAmount", new p7.f_2.a_2("kickAmount", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("scanCompleted", new p7.f_2.a_2("scanCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("receiptScanKicks", new p7.f_2.a_2("receiptScanKicks", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("receiptScanCompleted", new p7.f_2.a_2("receiptScanCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("countdownBonusScanMultiplier", new p7.f_2.a_2("countdownBonusScanMultiplier", "REAL", false, 0, null, 1));
        _columnsOfferDetails.put("receiptKickAmountText", new p7.f_2.a_2("receiptKickAmountText", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoKicks", new p7.f_2.a_2("videoKicks", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("videoUrl", new p7.f_2.a_2("videoUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoUrlType", new p7.f_2.a_2("videoUrlType", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("videoId", new p7.f_2.a_2("videoId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoThumbnailImageUrl", new p7.f_2.a_2("videoThumbnailImageUrl", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("videoDescriptionText", new p7.f_2.a_2("videoDescriptionText", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("programmaticVideoCompleted", new p7.f_2.a_2("programmaticVideoCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("footerText", new p7.f_2.a_2("footerText", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("locationId", new p7.f_2.a_2("locationId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("isOfferBundle", new p7.f_2.a_2("isOfferBundle", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("chainId", new p7.f_2.a_2("chainId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("chainIds", new p7.f_2.a_2("chainIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("locationIds", new p7.f_2.a_2("locationIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("productFamilyIds", new p7.f_2.a_2("productFamilyIds", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("chainName", new p7.f_2.a_2("chainName", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("shelfImageRecScanCompleted", new p7.f_2.a_2("shelfImageRecScanCompleted", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("shelfImageRecScanKicks", new p7.f_2.a_2("shelfImageRecScanKicks", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("shelfImageRecScanAdId", new p7.f_2.a_2("shelfImageRecScanAdId", "TEXT", false, 0, null, 1));
        _columnsOfferDetails.put("isSpecial", new p7.f_2.a_2("isSpecial", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("kickRateDenominator", new p7.f_2.a_2("kickRateDenominator", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("kickRateMinimum", new p7.f_2.a_2("kickRateMinimum", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("kickRateMaximum", new p7.f_2.a_2("kickRateMaximum", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("minimumPurchaseRequirement", new p7.f_2.a_2("minimumPurchaseRequirement", "INTEGER", false, 0, null, 1));
        _columnsOfferDetails.put("bonusReceiptKicks", new p7.f_2.a_2("bonusReceiptKicks", "INTEGER", false, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysOfferDetails = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesOfferDetails = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoOfferDetails = new p7.f_2("OfferDetails", _columnsOfferDetails, _foreignKeysOfferDetails, _indicesOfferDetails);
        final p7.f_2 _existingOfferDetails = p7.f_2.a(db, "OfferDetails");
        if (!_infoOfferDetails.equals(_existingOfferDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "OfferDetails(com.melmetro.models.offerdetails.OfferDetails).\n"
                  + " Expected:\n" + _infoOfferDetails + "\n"
                  + " Found:\n" + _existingOfferDetails);
        }
        final HashMap<String, p7.f_2.a_2> _columnsSingleImageCaptureCountdown = new HashMap<String, p7.f_2.a_2>(3);
        _columnsSingleImageCaptureCountdown.put("productFamilyId", new p7.f_2.a_2("productFamilyId", "TEXT", true, 1, null, 1));
        _columnsSingleImageCaptureCountdown.put("timestamp", new p7.f_2.a_2("timestamp", "INTEGER", false, 0, null, 1));
        _columnsSingleImageCaptureCountdown.put("userManualSkip", new p7.f_2.a_2("userManualSkip", "INTEGER", true, 0, null, 1));
        final HashSet<p7.f_2.d_2> _foreignKeysSingleImageCaptureCountdown = new HashSet<p7.f_2.d_2>(0);
        final HashSet<p7.f_2.f_3> _indicesSingleImageCaptureCountdown = new HashSet<p7.f_2.f_3>(0);
        final p7.f_2 _infoSingleImageCaptureCountdown = new p7.f_2("SingleImageCaptureCountdown", _columnsSingleImageCaptureCountdown, _foreignKeysSingleImageCaptureCountdown, _indicesSingleImageCaptureCountdown);
        final p7.f_2 _existingSingleImageCaptureCountdown = p7.f_2.a(db, "SingleImageCaptureCountdown");
        if (!_infoSingleImageCaptureCountdown.equals(_existingSingleImageCaptureCountdown)) {
          return new RoomOpenHelper.ValidationResult(false, "SingleImageCaptureCountdown(com.melmetro.models.offerdetails.SingleImageCaptureCountdown).\n"
                  + " Expected:\n" + _infoSingleImageCaptureCountdown + "\n"
                  + " Found:\n" + _existingSingleImageCaptureCountdown);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b75ff73b0cb821a269f06ffa34958cd0", "37eba8c6df5cb4b673c67ac1d9f7a0b7");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tables named here raise invalidation events for observers. A new entity table has to be
    // added to this list as well.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "InvitedFriend","VideoMetaData","MelmetroVisit","BrandedLookbookModel","PhysicalStoreListing","VirtualStoreListing","PromoUnit","AwardInstantBonusModel","LocationCategory","ProfileAttributes","EarnBonusKicksBanner","QuizCompletedModel","DiscoverPromoUnit","DiscoverListing","ReceiptScan","AdEntity","OfferDetails","SingleImageCaptureCountdown");
  }

  @Override
  public void clearAllTables() {
    // Clearing every table is blocking work, so a call from the main thread is rejected before
    // anything is deleted.
    super.assertNotMainThread();
    final t7.g_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eighteen DELETEs commit together or not at all. A failure partway leaves every table
      // as it was, because setTransactionSuccessful is never reached.
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `InvitedFriend`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `InvitedFriend`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `VideoMetaData`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `VideoMetaData`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `MelmetroVisit`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `MelmetroVisit`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `BrandedLookbookModel`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `BrandedLookbookModel`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `PhysicalStoreListing`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `PhysicalStoreListing`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `VirtualStoreListing`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `VirtualStoreListing`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `PromoUnit`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `PromoUnit`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `AwardInstantBonusModel`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `AwardInstantBonusModel`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `LocationCategory`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `LocationCategory`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `ProfileAttributes`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `ProfileAttributes`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `EarnBonusKicksBanner`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `EarnBonusKicksBanner`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `QuizCompletedModel`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `QuizCompletedModel`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `DiscoverPromoUnit`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `DiscoverPromoUnit`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `DiscoverListing`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `DiscoverListing`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `ReceiptScan`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `ReceiptScan`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `AdEntity`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `AdEntity`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `OfferDetails`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `OfferDetails`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.a1("DELETE FROM `SingleImageCaptureCountdown`");
      } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "DELETE FROM `SingleImageCaptureCountdown`");
      }
      // This line is reached only after every DELETE has succeeded.
      super.setTransactionSuccessful();
    } finally {
      // The transaction has to end before the checkpoint and VACUUM run, because VACUUM cannot
      // execute inside a transaction. This runs in finally, so the cleanup is attempted even when
      // one of the DELETEs throws.
      super.endTransaction();
      // checkpoint the WAL, then reclaim space unless still inside a transaction
      _db.f2("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped when the connection is still inside a transaction, for example when
      // clearAllTables was called from within an outer transaction.
      if (!_db.n2()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.a1("VACUUM");
        } else {
          com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)_db, "VACUUM");
        }
      }
    }
  }

  @Override
  public List<n7.c_2> getAutoMigrations(
      @NonNull Map<Class<? extends n7.b_2>, n7.b_2> autoMigrationSpecs) {
    // Arrays.asList returns a fixed-size list. Callers can read it but cannot add or remove
    // entries.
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
   * No auto-migration needs a spec class, so the set is always empty and the specs map passed in
   * is not consulted.
   */
  @Override
  public Set<Class<? extends n7.b_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends n7.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends n7.b_2>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Each DAO interface is mapped to the converters its generated implementation declares. Room
   * checks that the listed converters are provided before the database is used.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InvitedFriendDao.class, InvitedFriendDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoMetaDataDao.class, VideoMetaDataDao2.getRequiredConverters());
    _typeConvertersMap.put(BrandedLookbookDao.class, BrandedLookbookDao2.getRequiredConverters());
    _typeConvertersMap.put(QuizCompletedDao.class, QuizCompletedDaoImpl.getRequiredConverters());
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
    _typeConvertersMap.put(AdDao.class, AdEntityDao.getRequiredConverters());
    _typeConvertersMap.put(OfferDetailsDao.class, OfferDetailsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SingleImageCaptureCountdownDao.class, SingleImageCaptureCountdownDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked lazy creation: the volatile field lets the unlocked read see a fully built DAO,
   * and the second null check inside the lock stops two threads from creating two instances. The
   * other DAO getters below follow the same pattern.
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
