package com.belritra.datacapture.core.data

/** One frame from a frame source, handed to the capture modes with their results. */
interface FrameData {
    val imageBuffer: ImageBuffer
}
