/*
 * Bundles a throwable with a frame time and a render thread snapshot, exposing the private fields
 * only through read accessors.
 */
package com.belritra.datacapture.core.logger

data class UpdateTexImageCrashEvent(
    private val throwable: Throwable,
    private val frameTimeNanos: Long,
    private val threadState: GlRenderThreadState,
) : RenderThreadEvent() {
    fun readThrowable(): Throwable = throwable
    /**
     * Nanoseconds, unlike the inherited createdAtMillis, which is wall-clock milliseconds.
     */
    fun readFrameTimeNanos(): Long = frameTimeNanos
    fun readThreadState(): GlRenderThreadState = threadState
}
