package app.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import component.BrandedLookbookViewModelBindingModule
import app.gcm.Module
import app.gcm.Provides
import install.InstallIn
import qualifiers.ApplicationContext
import scope.Singleton

@Module
@InstallIn(BrandedLookbookViewModelBindingModule::class)
object PlayerModule {

    /**
     * One factory per component, built from the application context so it does not hold an
     * activity.
     */
    @Singleton
    @Provides
    fun provideMediaSourceFactory(
        @ApplicationContext context: Context
    ): DefaultMediaSourceFactory {
        return DefaultMediaSourceFactory(context)
    }

    @Singleton
    @Provides
    fun providePlayer(
        @ApplicationContext context: Context,
        defaultMediaSourceFactory: DefaultMediaSourceFactory
    ): ExoPlayer {
        // The player is built with the shared media source factory, so media items given to it are
        // resolved through that singleton.
        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(defaultMediaSourceFactory)
            .build()
    }
}
