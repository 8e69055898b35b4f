package com.belritra.datacapture.core.logger

/**
 * Event carrying the GL render thread state when the thread obtains a surface.
 */
data class GlRenderThreadObtainSurfaceEvent(private val threadState: GlRenderThreadState) : RenderThreadEvent() {
    /**
     * Private constructor property, so this accessor is the only way to read the state.
     */
    fun readThreadState(): GlRenderThreadState = threadState
}
