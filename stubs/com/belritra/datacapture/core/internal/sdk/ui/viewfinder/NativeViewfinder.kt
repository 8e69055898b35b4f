package com.belritra.datacapture.core.internal.sdk.ui.viewfinder

/**
 * Stand-in for the capture engine's native viewfinder handle (the engine is a native library that
 * is not available here). It only carries the viewfinder kind, so a view can tell what to draw.
 */
open class NativeViewfinder(val kind: String)
