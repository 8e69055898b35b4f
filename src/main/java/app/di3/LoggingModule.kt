/*
 * Binds VideoAnalytics to NewRelicExceptionReporter; the provider is unscoped, so each injection
 * gets a newly constructed reporter.
 */
package app.di3

import analytics.VideoAnalytics
import com.melmetro.app.logging.NewRelicExceptionReporter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object LoggingModule {

    @Provides
    fun provideLogger(): VideoAnalytics {
        return NewRelicExceptionReporter()
    }
}
