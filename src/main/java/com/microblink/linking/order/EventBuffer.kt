/*
 * Declares a buffer that accepts events either as JSON objects or as Track values.
 */
package com.microblink.linking.order

import com.google.gson.JsonObject

internal interface EventBuffer {
    fun start()
    fun add(data: JsonObject)
    fun add(data: Track)
    fun stop()
    fun flush()
}
