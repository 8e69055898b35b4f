package com.belritra.datacapture.core.internal.sdk.source

/**
 * Stand-in for the capture engine's camera frame handle (the engine is a native library that is
 * not available here): one camera image handed to the engine. No frames are made here, so it
 * carries nothing.
 */
open class NativeCameraFrameData
