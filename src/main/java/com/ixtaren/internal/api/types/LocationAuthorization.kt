package com.ixtaren.internal.api.types

/**
 * Which location permission the app held when a location was taken.
 */
enum class LocationAuthorization {
    ALWAYS,
    WHEN_IN_USE,
    DENIED
}
