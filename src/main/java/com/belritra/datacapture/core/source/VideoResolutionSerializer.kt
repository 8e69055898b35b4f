package com.belritra.datacapture.core.source

import api.Exposed

object VideoResolutionSerializer {
    @JvmStatic
    @Exposed
    fun serialize(videoResolution: VideoResolution): String {
        // Delegates to the shared extension so this exposed entry point and other callers produce
        // the same string for a resolution.
        return videoResolution.toNativeString()
    }
}
