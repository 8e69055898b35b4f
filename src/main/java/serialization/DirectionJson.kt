/*
 * Turns a Direction into its string form through the native enum serializer.
 */
package serialization

import com.belritra.datacapture.core.common.Direction
import com.belritra.datacapture.core.internal.module.serialization.NativeEnumSerializer

internal fun Direction.toDirectionString(): String =
    NativeEnumSerializer.directionToString(this)
