package com.belritra.datacapture.core.internal.sdk.common.async

/**
 * Stand-in for the capture engine's future of a native operation (the engine is a native library
 * that is not available here): completes once with whether the operation succeeded and hands the
 * result to every action registered before or after.
 */
class NativeWrappedFuture {
    private var result: Boolean? = null
    private val actions = mutableListOf<(Boolean) -> Unit>()

    val isDone: Boolean @Synchronized get() = result != null

    fun complete(succeeded: Boolean) {
        val pending = synchronized(this) {
            if (result != null) return
            result = succeeded
            actions.toList().also { actions.clear() }
        }
        pending.forEach { it(succeeded) }
    }

    fun whenDone(action: (Boolean) -> Unit) {
        val done = synchronized(this) { result ?: run { actions.add(action); null } }
        if (done != null) action(done)
    }

    companion object {
        @JvmStatic
        fun completed(succeeded: Boolean) = NativeWrappedFuture().apply { complete(succeeded) }
    }
}
