/*
 * Parses JSON arrays, picks the first non-empty uuid among their objects, and maps user info
 * through Analytics into LogMessage payloads. Parse and lookup failures are logged and become
 * empty or null results, not exceptions.
 */
package com.microblink.linking.order

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.UserInfo

/**
 * Locate an "uuid" from json.
 */
private fun locateUuid(
    array: JsonArray,
    jsonObject: JsonObject?
): String {
    // A missing or non-string uuid, or a thrown error, ends as an empty string.
    return runCatching {
        jsonObject?.get("uuid")?.asString.let {
            Timberland.d("locate uuid=$it")
            it
        }
    }.onFailure { Timberland.e(it) }.getOrNull().orEmpty()
}

internal fun String.parseJsonArray(): JsonArray {
    // Malformed JSON or a null parse result gives an empty array.
    return runCatching { SerializationUtils.gson.fromJson(this, JsonArray::class.java) }.getOrNull() ?: JsonArray()
}

/**
 * Convert [UserInfo] to [Analytics].
 */
internal fun UserInfo.toRequestInfo(uuid: String): Analytics {
    return Analytics(message, retailerId, url, type, pageNumber, html, uuid)
}

internal fun Analytics.toPayload(): LogMessage {
    return LogMessage(message, retailerId, url, type, pageNumber, html, uuid)
}

/**
 * Convert raw json into [LogMessage].
 */
internal fun JsonArray.toPageViewPayload(info: TrackInfo): LogMessage {
    return LogMessage(
        message = "page_views",
        retailerId = info.type.retailerId,
        type = 2,
        html = SerializationUtils.gson.toJson(this),
        uuid = info.uuid
    )
}

@Suppress("ThrowableNotThrown")
internal fun JsonArray.findUuid(): String? {
    // Elements that are not objects throw in asJsonObject, so the error is logged and the element
    // is skipped; elements with an empty uuid are skipped too.
    return firstNotNullOfOrNull {
        runCatching {
            locateUuid(this, it.asJsonObject).takeIf { uuid -> uuid.isNotEmpty() }
        }.onFailure { Timberland.e(it) }.getOrNull()
    }
}
