/*
 * Exposes the native aspect-ratio serializer as a top-level function, turning a native video
 * aspect ratio into its string form, and marks it with Keep so shrinking does not remove it.
 */
package com.belritra.datacapture.core

import androidx.annotation.Keep
import com.belritra.datacapture.core.internal.module.serialization.NativeEnumSerializer
import com.belritra.datacapture.core.internal.module.source.NativeVideoAspectRatio

@Keep
fun toAspectRatioString(aspectRatio: NativeVideoAspectRatio): String {
    return NativeEnumSerializer.videoAspectRatioToString(aspectRatio)
}
