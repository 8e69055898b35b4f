package com.belritra.datacapture.core.logger

/**
 * Event carrying the GL render thread state when the thread has been disposed.
 */
data class GlRenderThreadDisposedEvent(private val threadState: GlRenderThreadState) : RenderThreadEvent() {
    /**
     * Private constructor property, so this accessor is the only way to read the state.
     */
    fun readThreadState(): GlRenderThreadState = threadState
}
