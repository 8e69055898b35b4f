/*
 * Camera behavior that tracks the torch state in a field starting at OFF and applies it at
 * construction. Each real change is stored, sent to the camera proxy and then reported to both
 * strong and weakly held listeners from the registry. Settings are applied unchanged.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.internal.module.source.camera.behavior.CameraBehaviorDelegate
import com.belritra.datacapture.core.internal.sdk.extensions.onComplete
import com.belritra.datacapture.core.source.AndroidCameraProxy
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.TorchState

internal class TorchStateTrackingCamera(
    private val nativeCameraProxy: AndroidCameraProxy,
    private val torchListenersHolder: FrameSourceRegistry
) : CameraBehaviorDelegate, FrameSourceRegistry by torchListenersHolder {

    private var _torchState = TorchState.OFF

    override val torchState: TorchState
        get() = _torchState

    init {
        nativeCameraProxy.applyTorchState(torchState)
    }

    override fun setTorchState(state: TorchState, whenDone: () -> Unit) {
        // A request for the current state only runs whenDone, with no proxy call and no listener
        // notification.
        if (_torchState == state) {
            whenDone()
            return
        }

        // Stored before the proxy call, so torchState reports the requested state while the apply
        // is still pending.
        _torchState = state
        // If the wrapped call returns null, whenDone is not invoked.
        nativeCameraProxy.applyTorchStateWrapped(state)?.onComplete {
            whenDone()
        }
        // Listeners are told right after the request is issued, without waiting for it to
        // complete.
        torchListenersHolder.sources.forEach { it.onTorchStateChanged(state) }

        // Listeners whose weak reference has been cleared are skipped.
        torchListenersHolder.weakSources.forEach { sender ->
            sender.get()?.let { listener ->
                listener.onTorchStateChanged(state)
            }
        }
    }

    override fun applySettings(settings: CameraSettings, whenDone: Runnable?) {
        nativeCameraProxy.applySettingsAsync(settings).onComplete(whenDone)
    }
}
