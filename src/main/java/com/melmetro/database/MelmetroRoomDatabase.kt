/*
 * Declares the app's Room database: the entity classes that become its tables, the schema version
 * and automatic migrations, the type converters for column values, and one DAO getter for each
 * part of the app that reads or writes those tables. Room builds the concrete class from these
 * annotations.
 */
package com.melmetro.database

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.ads.convert.Converters
import app.ads.convert.ReceiptsConverters
import app.ads.convert.StringListConverter
import app.cache.AdDao
import app.cache.AwardInstantBonusDao
import app.cache.BrandedLookbookDao
import app.cache.DiscoverListingDao
import app.cache.DiscoverPromoUnitDao
import app.cache.EarnBonusKicksBannerDao
import app.cache.InvitedFriendDao
import app.cache.LocationCategoryDao
import app.cache.OfferDetailsDao
import app.cache.PhysicalStoreListingDao
import app.cache.ProfileAttributesDao
import app.cache.PromoUnitDao
import app.cache.QuizCompletedDao
import app.cache.ReceiptScanDao
import app.cache.MelmetroVisitDao
import app.cache.SingleImageCaptureCountdownDao
import app.cache.VideoMetaDataDao
import app.cache.VirtualStoreListingDao
import app.discover.DiscoverListing
import app.discover.DiscoverPromoUnit
import app.lookbook.model.AwardInstantBonusModel
import app.lookbook.model.BrandedLookbookModel
import app.lookbook.model.InvitedFriend
import app.lookbook.model.QuizCompletedModel
import offer.OfferDetails
import app.offer.SingleImageCaptureCountdown
import app.profile.ProfileAttributes
import app.storelisting.EarnBonusKicksBanner
import app.storelisting.LocationCategory
import app.storelisting.PhysicalStoreListing
import app.storelisting.PromoUnit
import app.storelisting.VirtualStoreListing
import com.melmetro.app.location.foursquare.MelmetroVisit
import dorlavel.AdEntity
import dorlavel.ReceiptScan
import com.melmetro.models.VideoMetaData

/**
 * With exportSchema on, Room writes each version's schema to JSON at build time, and every
 * AutoMigration diffs two of those files, so a schema file must exist for each version named
 * below. The list has no entry for 3 to 4, 8 to 9, 9 to 10, 12 to 13 or 15 to 16; Room crosses
 * such a step only with a Migration given to its builder or a destructive fallback. A device on
 * version 16 reaches 17 through the last entry.
 */
@Database(
    entities = [
        InvitedFriend::class,
        VideoMetaData::class,
        MelmetroVisit::class,
        BrandedLookbookModel::class,
        PhysicalStoreListing::class,
        VirtualStoreListing::class,
        PromoUnit::class,
        AwardInstantBonusModel::class,
        LocationCategory::class,
        ProfileAttributes::class,
        EarnBonusKicksBanner::class,
        QuizCompletedModel::class,
        DiscoverPromoUnit::class,
        DiscoverListing::class,
        ReceiptScan::class,
        AdEntity::class,
        OfferDetails::class,
        SingleImageCaptureCountdown::class,
    ],
    version = 17,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6),
        AutoMigration(from = 6, to = 7),
        AutoMigration(from = 7, to = 8),
        AutoMigration(from = 10, to = 11),
        AutoMigration(from = 11, to = 12),
        AutoMigration(from = 13, to = 14),
        AutoMigration(from = 14, to = 15),
        AutoMigration(from = 16, to = 17),
    ],
)
/**
 * Converters declared on the database apply to every entity and DAO in it, turning field types
 * SQLite cannot store into column values and back.
 */
@TypeConverters(
    Converters::class,
    ReceiptsConverters::class,
    StringListConverter::class
)
/**
 * Abstract because Room supplies each DAO getter, and every DAO it returns works on this same
 * database file.
 */
abstract class MelmetroRoomDatabase : RoomDatabase() {
    abstract fun adDao(): AdDao
    abstract fun awardInstantBonusDao(): AwardInstantBonusDao
    abstract fun brandedLookbookDao(): BrandedLookbookDao
    abstract fun discoverListingDao(): DiscoverListingDao
    abstract fun discoverPromoUnitDao(): DiscoverPromoUnitDao
    abstract fun earnBonusKicksBannerDao(): EarnBonusKicksBannerDao
    abstract fun invitedFriendDao(): InvitedFriendDao
    abstract fun locationCategoryDao(): LocationCategoryDao
    abstract fun offerDetailsDao(): OfferDetailsDao
    abstract fun physicalStoreListingDao(): PhysicalStoreListingDao
    abstract fun profileAttributesDao(): ProfileAttributesDao
    abstract fun promoUnitDao(): PromoUnitDao
    abstract fun quizCompletedDao(): QuizCompletedDao
    abstract fun receiptScanDao(): ReceiptScanDao
    abstract fun melmetroVisitDao(): MelmetroVisitDao
    abstract fun singleImageCaptureCountdownDao(): SingleImageCaptureCountdownDao
    abstract fun videoMetaDataDao(): VideoMetaDataDao
    abstract fun virtualStoreListingDao(): VirtualStoreListingDao
}
