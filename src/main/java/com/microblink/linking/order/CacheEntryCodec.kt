/*
 * Builds cache entries from orders' extended fields and serializes such lists through the shared
 * Gson using listType.
 */
package com.microblink.linking.order

import com.google.gson.reflect.TypeToken
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import java.lang.reflect.Type

internal val listType: Type = object : TypeToken<List<CachedOrder>>() {}.type

/**
 * Logs any serialization failure and returns null instead of throwing.
 */
internal fun List<CachedOrder>.toJson(): String? {
    return runCatching {
        SerializationUtils.gson.toJson(this, listType)
    }.onFailure { Timberland.e(it) }.getOrNull()
}

internal fun List<Order>.toCacheEntries(): List<CachedOrder> {
    // Orders with null extendedFields are dropped.
    return mapNotNull {
        it.extendedFields?.let { fields ->
            CachedOrder(fields["cacheIdentifier"], fields["date"])
        }
    }
}
