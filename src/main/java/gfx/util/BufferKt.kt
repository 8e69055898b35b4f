/*
 * Copies primitive arrays or varargs into newly allocated NIO buffers of the matching type. Each
 * ...Of function copies its varargs and passes them to the matching toXBuffer extension, which
 * allocates a buffer of the array's size, puts the elements and flips it.
 */
package gfx.util

import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.ShortBuffer
import memory.newByteBuffer
import memory.newFloatBuffer
import memory.newIntBuffer
import memory.newShortBuffer

@Deprecated("Do not use this.", ReplaceWith("ByteBuffer(size)"))
fun allocateByteBuffer(size: Int): ByteBuffer = newByteBuffer(size)

fun byteBufferOf(vararg elements: Byte): ByteBuffer = elements.copyOf().toByteBuffer()

@Deprecated("Do not use this.", ReplaceWith("FloatBuffer(size)"))
fun allocateFloatBuffer(size: Int): FloatBuffer = newFloatBuffer(size)

fun floatBufferOf(vararg elements: Float): FloatBuffer = elements.copyOf().toFloatBuffer()

fun intBufferOf(vararg elements: Int): IntBuffer = elements.copyOf().toIntBuffer()

fun shortBufferOf(vararg elements: Short): ShortBuffer = elements.copyOf().toShortBuffer()

fun ByteArray.toByteBuffer(): ByteBuffer {
    // flip sets the limit to the element count and the position to zero, so three bytes read back
    // from position 0 to limit 3.
    return newByteBuffer(size).apply { put(this@toByteBuffer) }.apply { flip() }
}

fun FloatArray.toFloatBuffer(): FloatBuffer {
    return newFloatBuffer(size).apply { put(this@toFloatBuffer) }.apply { flip() }
}

fun IntArray.toIntBuffer(): IntBuffer {
    return newIntBuffer(size).apply { put(this@toIntBuffer) }.apply { flip() }
}

fun ShortArray.toShortBuffer(): ShortBuffer {
    return newShortBuffer(size).apply { put(this@toShortBuffer) }.apply { flip() }
}
