/*
 * Hilt module that supplies one application-wide ExoPlayer. The media source factory is created
 * once from the application context and injected into providePlayer, so the player builds its
 * media sources with that shared factory.
 */
package app.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.components.SingletonComponent

@Module
@dagger.hilt.InstallIn(SingletonComponent::class)
object PlayerModule {

    @javax.inject.Singleton
    @Provides
    fun provideMediaSourceFactory(
        @dagger.hilt.android.qualifiers.ApplicationContext context: Context
    ): DefaultMediaSourceFactory {
        return DefaultMediaSourceFactory(context)
    }

    @javax.inject.Singleton
    @Provides
    fun providePlayer(
        @dagger.hilt.android.qualifiers.ApplicationContext context: Context,
        defaultMediaSourceFactory: DefaultMediaSourceFactory
    ): ExoPlayer {
        // Built on the application context, so the player is not tied to any activity's lifetime.
        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(defaultMediaSourceFactory)
            .build()
    }
}
