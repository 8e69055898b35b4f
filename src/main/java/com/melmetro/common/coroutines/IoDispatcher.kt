/*
 * Qualifier that selects the injected IO coroutine dispatcher.
 */
package com.melmetro.common.coroutines

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IoDispatcher
