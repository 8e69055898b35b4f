/*
 * Holds a single shared string constant, TAG, visible only within this module.
 */
package com.melmetro.network.jwt

internal object JwtInterceptorTags {
    const val TAG = "JwtAuthInterceptor"
}
