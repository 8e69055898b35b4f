/*
 * Builds the app's single Room database and hands its DAOs to Hilt for injection anywhere in the
 * application-wide graph. provideDatabase opens the file once, with the listed schema migrations.
 * Every DAO provider takes that database as its parameter, so Hilt builds the database before it
 * can supply any DAO. Each DAO provider only calls the matching accessor on the shared database.
 */
package app.di2

import android.content.Context
import androidx.room.Room
import app.ads.convert.migration12To13
import app.ads.convert.migration15To16
import app.ads.convert.migration3To4
import app.ads.convert.migration8To9
import app.ads.convert.migration9To10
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
import com.melmetro.database.MelmetroRoomDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so its bindings live as long as the application. Because this
 * is a class rather than an object, Hilt creates an instance of it to call these providers.
 */
@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {

    @Singleton
    @Provides
    fun provideDatabase(@ApplicationContext context: Context): MelmetroRoomDatabase {
        // The application context is used so the singleton outlives no activity. Renaming
        // "MelmetroDatabase" would open a new empty file and leave existing data behind.
        return Room.databaseBuilder(
            context,
            MelmetroRoomDatabase::class.java,
            "MelmetroDatabase"
        ).addMigrations(
            migration3To4,
            migration8To9,
            migration9To10,
            migration12To13,
            migration15To16
        ).build()
    }

    /**
     * This provider and the ones below are not scoped, so each injection calls the accessor again.
     * Whatever instance comes back still works on the single shared database passed in.
     */
    @Provides
    fun provideAdDao(database: MelmetroRoomDatabase): AdDao {
        return database.adDao()
    }

    @Provides
    fun provideAwardInstantBonusDao(database: MelmetroRoomDatabase): AwardInstantBonusDao {
        return database.awardInstantBonusDao()
    }

    @Provides
    fun provideBrandedLookbookDao(database: MelmetroRoomDatabase): BrandedLookbookDao {
        return database.brandedLookbookDao()
    }

    @Provides
    fun provideDiscoverListingDao(database: MelmetroRoomDatabase): DiscoverListingDao {
        return database.discoverListingDao()
    }

    @Provides
    fun provideDiscoverPromoUnitDao(database: MelmetroRoomDatabase): DiscoverPromoUnitDao {
        return database.discoverPromoUnitDao()
    }

    @Provides
    fun provideEarnBonusKicksBannerDao(database: MelmetroRoomDatabase): EarnBonusKicksBannerDao {
        return database.earnBonusKicksBannerDao()
    }

    @Provides
    fun provideInvitedFriendDao(database: MelmetroRoomDatabase): InvitedFriendDao {
        return database.invitedFriendDao()
    }

    @Provides
    fun provideLocationCategoryDao(database: MelmetroRoomDatabase): LocationCategoryDao {
        return database.locationCategoryDao()
    }

    @Provides
    fun provideOfferDetailsDao(database: MelmetroRoomDatabase): OfferDetailsDao {
        return database.offerDetailsDao()
    }

    @Provides
    fun providePhysicalStoreListingDao(database: MelmetroRoomDatabase): PhysicalStoreListingDao {
        return database.physicalStoreListingDao()
    }

    @Provides
    fun provideProfileAttributesDao(database: MelmetroRoomDatabase): ProfileAttributesDao {
        return database.profileAttributesDao()
    }

    @Provides
    fun providePromoUnitDao(database: MelmetroRoomDatabase): PromoUnitDao {
        return database.promoUnitDao()
    }

    @Provides
    fun provideQuizCompletedDao(database: MelmetroRoomDatabase): QuizCompletedDao {
        return database.quizCompletedDao()
    }

    @Provides
    fun provideReceiptScanDao(database: MelmetroRoomDatabase): ReceiptScanDao {
        return database.receiptScanDao()
    }

    @Provides
    fun provideMelmetroVisitDao(database: MelmetroRoomDatabase): MelmetroVisitDao {
        return database.melmetroVisitDao()
    }

    @Provides
    fun provideSingleImageCaptureCountdownDao(database: MelmetroRoomDatabase): SingleImageCaptureCountdownDao {
        return database.singleImageCaptureCountdownDao()
    }

    @Provides
    fun provideVideoMetaDataDao(database: MelmetroRoomDatabase): VideoMetaDataDao {
        return database.videoMetaDataDao()
    }

    @Provides
    fun provideVirtualStoreListingDao(database: MelmetroRoomDatabase): VirtualStoreListingDao {
        // A new DAO needs both its accessor on MelmetroRoomDatabase and a provider like these
        // before Hilt can inject it.
        return database.virtualStoreListingDao()
    }
}
