/*
 * Qualifier that selects the injected main-thread coroutine dispatcher.
 */
package com.melmetro.common.coroutines

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MainDispatcher
