/*
 * Picks ARGB or YUV for a native image buffer from the channel of its first plane, and adds a
 * helper that ignores a buffer.
 */
package imagebuffer

import com.belritra.datacapture.core.common.graphic.Channel
import com.belritra.datacapture.core.internal.sdk.common.geometry.NativeImageBuffer
import com.belritra.datacapture.core.internal.sdk.common.graphic.ImageBufferFormat

fun NativeImageBuffer.toFormat(): ImageBufferFormat {
    // Needs at least one plane, and only the first plane decides; a buffer whose first plane is Y
    // is treated as YUV.
    return when (planes[0].channel) {
        Channel.R, Channel.G, Channel.B, Channel.A -> ImageBufferFormat.ARGB
        Channel.Y, Channel.U, Channel.V -> ImageBufferFormat.YUV
    }
}

/**
 * Does nothing with the given buffer.
 */
fun discard(buffer: NativeImageBuffer?) {
}
