/*
 * Binds legacy app classes to the interfaces that newer code injects: auth tokens, video events
 * and offer details. None of the providers is scoped, so each injection builds a new adapter
 * around the dependencies it receives.
 */
package app.di3

import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.ftue.FtueStateManager
import com.melmetro.app.overlays.SkVideoLegacyInterop
import com.melmetro.app.products.productsfactor.OfferDetailsInterop
import com.melmetro.app.url.UrlRouterFactory
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.network.LegacyAuthRepository
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.network.jwt.AuthTokenHandler
import com.melmetro.productdetail.repository.OfferDetailsRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.offers.OfferSource
import com.melmetro.app.points.ProfilePoints
import app.enums.VideoEventListener

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    @Provides
    fun provideAuthRepository(dataStore: MelmetroDataStore): AuthTokenHandler {
        // The only dependency of the auth handler is the data store.
        return LegacyAuthRepository(dataStore)
    }

    @Provides
    fun provideVideoInterop(
        urlDispatcherFactory: UrlRouterFactory,
        ftueStateManager: FtueStateManager,
        appPreferences: AppPreferences,
        notificationCenter: NotificationCenter,
        profilePoints: ProfilePoints,
    ): VideoEventListener {
        // Named arguments keep the five dependencies matched to the constructor. Unlike the offer
        // provider below, urlDispatcherFactory is passed as the factory, not as a built router.
        return SkVideoLegacyInterop(
            urlDispatcherFactory = urlDispatcherFactory,
            ftueStateManager = ftueStateManager,
            appPreferences = appPreferences,
            notificationCenter = notificationCenter,
            profilePoints = profilePoints,
        )
    }

    @Provides
    fun provideOfferDetailsInterop(
        userAccount: UserAccount,
        notificationCenter: NotificationCenter,
        urlDispatcherFactory: UrlRouterFactory,
        offerDetailsRepository: OfferDetailsRepository,
    ): OfferSource {
        // createRouter runs on each call of this provider, so every OfferSource receives the
        // result of a separate createRouter call.
        val dispatcher = urlDispatcherFactory.createRouter()
        return OfferDetailsInterop(userAccount, notificationCenter, dispatcher, offerDetailsRepository)
    }
}
