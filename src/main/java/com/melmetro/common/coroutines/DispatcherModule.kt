/*
 * Hilt module that binds the default, main and IO dispatchers to their qualifier annotations, so
 * classes inject a dispatcher instead of referring to Dispatchers directly.
 */
package com.melmetro.common.coroutines

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
@InstallIn(SingletonComponent::class)
object DispatcherModule {
    /**
     * These providers are unscoped, but each one returns the same shared Dispatchers object every
     * time.
     */
    @Provides
    @DefaultDispatcher
    fun defaultDispatcher(): CoroutineDispatcher {
        return Dispatchers.Default
    }

    @Provides
    @MainDispatcher
    fun mainDispatcher(): CoroutineDispatcher {
        return Dispatchers.Main
    }

    @Provides
    @IoDispatcher
    fun ioDispatcher(): CoroutineDispatcher {
        return Dispatchers.IO
    }
}
