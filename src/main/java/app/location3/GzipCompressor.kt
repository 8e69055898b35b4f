package app.location3

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream
import androidx.annotation.Keep

/**
 * GZIP compression.
 */
object GzipCompressor {

    /**
     * Compresses the given string into a GZIP byte array.
     *
     * @param uncompressed the string to compress
     * @return GZIP-compressed byte array, or null if input is empty or compression fails
     */
    @Keep
    @JvmStatic
    fun gzipCompress(uncompressed: String): ByteArray? {
        // Empty input yields null rather than an empty GZIP stream, so null means either empty
        // input or failure.
        return if (uncompressed.isEmpty()) {
            null
        } else {
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                try {
                    // The GZIP stream must be closed, which writes its trailer, before
                    // toByteArray. Flush alone leaves the output incomplete.
                    GZIPOutputStream(byteArrayOutputStream).use { gzipOutputStream ->
                        gzipOutputStream.write(uncompressed.toByteArray(Charsets.UTF_8))
                        gzipOutputStream.flush()
                    }
                    byteArrayOutputStream.toByteArray()
                } catch (e: IOException) {
                    null
                }
            }
        }
    }
}
