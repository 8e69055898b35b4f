/*
 * For each of three repository interfaces, chooses either a mock or an API-backed implementation
 * according to a BuildFlags switch. Callers inject only the interface type, so the switch is
 * invisible to them. None of the providers is scoped, so a fresh repository is built for every
 * injection.
 */
package app.di3

import android.content.Context
import app.cache.AdDao
import app.cache.InvitedFriendDao
import app.cache.ProfileAttributesDao
import app.cache.ReceiptScanDao
import app.cache.VideoMetaDataDao
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.invitefriends.ApiInviteFriendsRepository
import com.melmetro.invitefriends.InviteFriendsRepository
import com.melmetro.invitefriends.MockInviteFriendsRepository
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.receipts.ApiReceiptsRepository
import com.melmetro.receipts.MockReceiptsRepository
import com.melmetro.receipts.ReceiptScanApi
import com.melmetro.video.ApiVideoRepository
import com.melmetro.video.MockApiVideoRepository
import com.melmetro.video.VideoRemoteSource
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher

@Module
@InstallIn(SingletonComponent::class)
object DataRepositoryModule {

    @Provides
    fun provideInviteFriendsRepository(
        api: MelmetroServiceV2,
        dataStore: MelmetroDataStore,
        invitedFriendDao: InvitedFriendDao,
    ): InviteFriendsRepository {
        // Dagger resolves every parameter before calling this method, so the API, data store and
        // DAO must be bound even when the mock, which takes none of them, is returned.
        return if (BuildFlags.isMockInviteFriendsEnabled) {
            MockInviteFriendsRepository()
        } else ApiInviteFriendsRepository(api, dataStore, invitedFriendDao)
    }

    @Provides
    fun provideReceiptsRepository(
        @ApplicationContext context: Context,
        api: MelmetroServiceV2,
        moshi: Moshi,
        adEntityDao: AdDao,
        receiptScanDao: ReceiptScanDao,
    ): ReceiptScanApi {
        // The mock shares both DAOs with the API version and needs the context and Moshi instead
        // of the API.
        return if (BuildFlags.isMockReceiptsEnabled) {
            MockReceiptsRepository(context, moshi, receiptScanDao, adEntityDao)
        } else ApiReceiptsRepository(api, receiptScanDao, adEntityDao)
    }

    @Provides
    fun provideVideoRepository(
        api: MelmetroServiceV2,
        videoMetaDataDao: VideoMetaDataDao,
        profileAttributesDao: ProfileAttributesDao,
        @MainDispatcher backgroundDispatcher: CoroutineDispatcher,
    ): VideoRemoteSource {
        // The dispatcher reaches only the API-backed repository; the mock is built with no
        // arguments.
        return if (BuildFlags.isMockVideoEnabled) {
            MockApiVideoRepository()
        } else ApiVideoRepository(api, videoMetaDataDao, profileAttributesDao, backgroundDispatcher)
    }
}
