package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder

/** A guide drawn over the camera preview; each kind hands its native counterpart to the view. */
interface Viewfinder {
    fun nativeViewfinder(): NativeViewfinder
}
