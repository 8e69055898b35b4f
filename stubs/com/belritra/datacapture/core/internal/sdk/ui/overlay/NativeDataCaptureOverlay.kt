package com.belritra.datacapture.core.internal.sdk.ui.overlay

/**
 * Stand-in for the capture engine's native overlay handle (the engine is a native library that is
 * not available here): the common base every overlay hands to a capture view. It only records the
 * kind of overlay it stands for.
 */
open class NativeDataCaptureOverlay(val kind: String)
