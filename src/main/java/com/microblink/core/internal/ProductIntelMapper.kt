/*
 * Flattens one lookup result into a map of string parameters, with the log entries under keys that
 * carry an index.
 */
@file:JvmName("ProductIntelMapper")

package com.microblink.core.internal

import com.microblink.core.Timberland
import com.microblink.core.internal.services.ProductIntelLookupResults

/**
 * For example, index 2 and key duration give log[2][duration].
 */
fun logKey(index: Int, key: String) = "log[$index][$key]"

@JvmName("toParameters")
@JvmOverloads
internal fun ProductIntelLookupResults.toParameters(
    index: Int = 0,
    debug: Boolean = false,
    blinkReceiptId: String
): Map<String, String> = buildMap<String, String> {
    put("debugger", debug.toString())
    put("source", "android")
    put("blink_receipt_id", blinkReceiptId)
    // The request parameters are serialized to JSON; if serialization fails, the error is logged
    // and the request entry is left out.
    parameters()?.let { parameters ->
        runCatching {
            SerializationUtils.gson.toJson(parameters)
        }.onFailure {
            Timberland.e(it)
        }.getOrNull()?.let {
            val key = logKey(index, "request")
            Timberland.d(it)
            put(key, it)
        }
    }
    put(logKey(index, "status_code"), statusCode().toString())
    put(logKey(index, "duration"), duration().toString())
    // The response and throwable entries are added only when present.
    raw()?.let {
        put(logKey(index, "response"), it)
    }
    throwable()?.let { throwable ->
        put(logKey(index, "throwable"), throwable.toString())
    }
}
