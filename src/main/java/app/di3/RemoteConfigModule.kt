/*
 * Provides the single RemoteConfig for the app, backed by MelmetroRemoteConfig.
 */
package app.di3

import android.content.Context
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.common.coroutines.IoDispatcher
import config.RemoteConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RemoteConfigModule {

    @Singleton
    @Provides
    fun provideRemoteConfig(
        @ApplicationContext context: Context,
        @IoDispatcher backgroundDispatcher: CoroutineDispatcher,
    ): RemoteConfig {
        // @Singleton means one instance is shared by all consumers. The dispatcher handed to it is
        // the one bound under @IoDispatcher, not the main one.
        return MelmetroRemoteConfig(backgroundDispatcher)
    }
}
