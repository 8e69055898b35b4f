package com.belritra.internal.sdk.bar

/**
 * Stand-in for the capture SDK's thread factory registry: the SDK makes its worker threads with
 * the factory the app installs here.
 */
object ThreadFactory {
    @Volatile
    private var factory: java.util.concurrent.ThreadFactory? = null

    @JvmStatic
    fun setFactory(factory: java.util.concurrent.ThreadFactory) {
        this.factory = factory
    }

    @JvmStatic
    fun newThread(runnable: Runnable): Thread = (factory ?: java.util.concurrent.Executors.defaultThreadFactory()).newThread(runnable)
}
