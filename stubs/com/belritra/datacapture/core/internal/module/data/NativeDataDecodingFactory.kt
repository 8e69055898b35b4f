package com.belritra.datacapture.core.internal.module.data

/**
 * Stand-in for the capture engine's registry of the data decoding it uses.
 */
object NativeDataDecodingFactory {
    @Volatile
    private var dataDecoding: NativeDataDecoding? = null

    @JvmStatic
    fun setDataDecoding(decoding: NativeDataDecoding) {
        dataDecoding = decoding
    }

    @JvmStatic
    fun getDataDecoding(): NativeDataDecoding? = dataDecoding
}
