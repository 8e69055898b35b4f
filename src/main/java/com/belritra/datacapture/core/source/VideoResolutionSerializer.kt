/*
 * Gives the VideoResolution string conversion a static JVM entry point that code shrinking keeps.
 */
package com.belritra.datacapture.core.source

import androidx.annotation.Keep

object VideoResolutionSerializer {
    @JvmStatic
    @Keep
    fun serialize(videoResolution: VideoResolution): String {
        return videoResolution.toNativeString()
    }
}
