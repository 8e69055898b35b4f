/*
 * Prepares maps and JSON arrays for serialization. sanitizeMap removes entries whose keys are not
 * strings and logs the removed keys. It then keeps only null values or supported types, turning
 * dates into long-format strings. Nested maps and JSON arrays are sanitized recursively, with the
 * two functions calling each other. sanitizeJsonArray copies an array element by element with the
 * same conversions, but removes nothing.
 */
@file:JvmName("JsonSanitizer")

package app.braze

import com.braze.enums.BrazeDateFormat
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.formatDate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

fun sanitizeMap(map: Map<*, *>): Map<Any?, Any?> {
    // Only the non-string keys are used, and only for the warning; for example, keys "a" and 5 log
    // [5].
    val (_, otherKeys) = map.keys.partition { it is String }
    if (otherKeys.isNotEmpty()) {
        brazelog(map, BrazeLogger.Priority.W) { "Removing non-string keys from map. Removed keys: $otherKeys" }
    }

    val stringKeysHasValue = mutableMapOf<Any?, Any?>()
    map.forEach {
        if (it.key is String) {
            stringKeysHasValue[it.key] = it.value
        }
    }
    // Keep only values of supported types, then convert dates and nested collections
    val supportedMap = stringKeysHasValue.filter {
        when (it.value) {
            null -> {
                true
            }

            is Date, is Map<*, *>, is Long, is Int, is Double, is Boolean, is String, is JSONObject, is JSONArray -> {
                true
            }

            else -> {
                false
            }
        }
    }.mapValues { entry ->
        when (val value = entry.value) {
            is Date -> formatDate(value, BrazeDateFormat.LONG)
            is JSONArray -> sanitizeJsonArray(value)
            is Map<*, *> -> sanitizeMap(value)
            else -> value
        }
    }

    return supportedMap
}

fun sanitizeJsonArray(array: JSONArray): JSONArray {
    return JSONArray().apply {
        for (i in 0 until array.length()) {
            // Unlike sanitizeMap, elements of any other type are kept unchanged.
            when (val value = array.get(i)) {
                is Date -> put(formatDate(value, BrazeDateFormat.LONG))
                is JSONArray -> put(sanitizeJsonArray(value))
                is Map<*, *> -> put(sanitizeMap(value))
                else -> put(value)
            }
        }
    }
}
