/*
 * Hilt module that supplies a single app-wide CoroutineScope running on the default dispatcher.
 */
package com.melmetro.common.coroutines

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
internal object ApplicationScopeModule {
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope {
        // SupervisorJob stops one failing child coroutine from cancelling the scope or its sibling
        // coroutines.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
