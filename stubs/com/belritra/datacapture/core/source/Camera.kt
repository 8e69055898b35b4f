package com.belritra.datacapture.core.source

/**
 * Stand-in for the device camera used as a frame source (no camera device can be had here). It
 * keeps the settings and the desired and current state like a camera would, switching at once,
 * and delivers no frames.
 */
class Camera private constructor(val position: CameraPosition) : FrameSource3 {

    private var settings = CameraSettings()

    override var desiredState: FrameSourceState = FrameSourceState.OFF
        private set

    override var currentState: FrameSourceState = FrameSourceState.OFF
        private set

    fun applySettings(settings: CameraSettings) {
        this.settings = CameraSettings(settings)
    }

    override fun switchToDesiredState(desiredState: FrameSourceState, whenDone: ((Boolean) -> Unit)?) {
        this.desiredState = desiredState
        currentState = desiredState
        whenDone?.invoke(true)
    }

    companion object {
        /** The world-facing camera. */
        @JvmStatic
        fun getDefaultCamera(): Camera? = Camera(CameraPosition.WORLD_FACING)
    }
}
