package com.belritra.datacapture.core.internal.sdk.source

import com.belritra.datacapture.core.internal.module.source.NativeFrameSource

/**
 * Stand-in for the capture engine's frame source that replays a collection of recorded frames (the
 * engine is a native library that is not available here): a frame source with no frames recorded.
 */
class NativeFrameDataCollectionFrameSource : NativeFrameSource()
