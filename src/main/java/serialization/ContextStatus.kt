package serialization

import com.belritra.datacapture.core.internal.sdk.common.NativeContextStatus
import com.belritra.datacapture.core.internal.sdk.common.NativeContextStatusCompat

/**
 * A status message and code, wrapping a [NativeContextStatus].
 */
class ContextStatus(status: NativeContextStatus) {
    /**
     * Message and code are read once, when the object is constructed.
     */
    val message: String = status.message
    val code: Int = status.code

    /**
     * @suppress
     */
    fun toNativeStatus(): NativeContextStatus {
        // Each call builds a new native status from the stored message and code.
        return NativeContextStatus(message, code)
    }

    /**
     * Whether the status code denotes a valid state.
     */
    val isValid: Boolean
        get() = NativeContextStatusCompat.isValid(code)
}
