/*
 * Binds InviteLinkService to an AppsFlyerAttribution built on the application context; the
 * provider is unscoped, so each injection constructs a new instance.
 */
package app.di3

import android.content.Context
import app.context.AppsFlyerAttribution
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import app.invite.link.InviteLinkService

@Module
@InstallIn(SingletonComponent::class)
object ContextServicesModule {

    @Provides
    fun provideContextService(@ApplicationContext context: Context): InviteLinkService {
        return AppsFlyerAttribution(context)
    }
}
