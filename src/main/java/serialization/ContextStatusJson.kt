/*
 * Converts a ContextStatus to JSON by rebuilding its native status first.
 */
package serialization

import com.belritra.datacapture.core.internal.module.serialization.NativeStructSerializer

internal fun ContextStatus.toJson(): String =
    NativeStructSerializer.contextStatusToJson(toNativeStatus())
