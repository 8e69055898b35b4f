/*
 * Defines a module-internal log tag string for the debug view model.
 */
package com.melmetro.app.location.foursquare

internal val TAG = "FourSquareDebugViewModel"
