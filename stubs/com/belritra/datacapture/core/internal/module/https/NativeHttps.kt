package com.belritra.datacapture.core.internal.module.https

/**
 * Stand-in for the capture engine's registry of the HTTPS session factory it uses.
 */
object NativeHttps {
    @Volatile
    private var factory: e_2? = null

    @JvmStatic
    fun setFactory(factory: e_2) {
        this.factory = factory
    }

    @JvmStatic
    fun getFactory(): e_2? = factory
}
