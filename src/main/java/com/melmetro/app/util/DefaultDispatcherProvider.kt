/*
 * Implements DispatcherProvider with no overrides, so every dispatcher comes from the interface
 * defaults.
 */
package com.melmetro.app.util

class DefaultDispatcherProvider : DispatcherProvider
