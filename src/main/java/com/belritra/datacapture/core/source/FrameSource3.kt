package com.belritra.datacapture.core.source

/** A source of frames (a camera) that a capture context reads from. */
interface FrameSource3 {
    val desiredState: FrameSourceState
    val currentState: FrameSourceState

    /** Asks the source to go to [desiredState]; [whenDone] is told whether it got there. */
    fun switchToDesiredState(desiredState: FrameSourceState, whenDone: ((Boolean) -> Unit)?)

    fun switchToDesiredState(desiredState: FrameSourceState) = switchToDesiredState(desiredState, null)
}
