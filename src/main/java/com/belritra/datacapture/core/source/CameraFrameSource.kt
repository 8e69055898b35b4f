/*
 * Wraps a frame source and a camera behavior delegate as one camera source: frame-source calls
 * reach the wrapped source by Kotlin delegation, while torch and settings calls go to the behavior
 * delegate. Each instance keeps its own listener set. At construction it registers a weakly held
 * forwarder, so state changes and frames are passed on to that set. The companion builds one
 * shared native module holding Camera1 and Camera2 behaviors for the public factories. The
 * internal factories wrap a native delegate with either a torch-tracking behavior or a
 * torch-on-camera behavior, and the JSON factory goes through the deserializer.
 */
package com.belritra.datacapture.core.source

import android.content.Context
import android.hardware.camera2.CameraManager
import androidx.annotation.VisibleForTesting
import com.belritra.datacapture.core.Camera1Behavior
import com.belritra.datacapture.core.Camera2Behavior
import com.belritra.datacapture.core.CameraCharacteristicsProvider
import com.belritra.datacapture.core.CameraSettingsDefaults
import com.belritra.datacapture.core.CoreRuntime
import com.belritra.datacapture.core.DefaultTorchHolder
import com.belritra.datacapture.core.NoOpFrameSourceListenerRegistry
import com.belritra.datacapture.core.TorchOnCameraDelegate
import com.belritra.datacapture.core.TorchStateTrackingCamera
import com.belritra.datacapture.core.data.Frame
import com.belritra.datacapture.core.internal.module.source.NativeCameraApi
import com.belritra.datacapture.core.internal.module.source.NativeCameraDelegate
import com.belritra.datacapture.core.internal.module.source.NativeCameraModule
import com.belritra.datacapture.core.internal.module.source.camera.behavior.CameraBehaviorDelegate
import com.belritra.datacapture.core.internal.sdk.b_2
import com.belritra.datacapture.core.internal.sdk.source.NativeAndroidCamera
import com.belritra.datacapture.core.source.serialization.FrameSourceDeserializer
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import codegen.ProxyAdapter

/**
 * The constructor is private, so instances come only from the companion factories, and all of them
 * end in create.
 */
@ProxyAdapter
class CameraFrameSource private constructor(
    private val frameSource: FrameSource,
    @get:VisibleForTesting(otherwise = 2)
    val behaviorDelegate: CameraBehaviorDelegate,
) : FrameSource3, FrameSource by frameSource {

    /**
     * A copy-on-write set lets the forwarder iterate while other threads add or remove listeners,
     * and set semantics keep each listener at most once.
     */
    private val listeners: CopyOnWriteArraySet<FrameSourceListener> = CopyOnWriteArraySet()

    /**
     * The forwarder holds this instance only weakly, so after this instance is collected its
     * events are dropped instead of delivered.
     */
    init {
        // Native events reach the listeners of this instance without keeping it alive.
        _impl().addListenerAsync(FrameSourceListenerReversedAdapter(WeakFrameSourceListener(this), this))
    }

    override fun addListener(listener: FrameSourceListener) {
        // add returns false for a listener already present, so onAttached fires once per distinct
        // listener and not on a repeat add.
        if (listeners.add(listener)) {
            listener.onAttached(this)
        }
    }

    override fun removeListener(listener: FrameSourceListener) {
        // onDetached fires only for a listener that was actually registered, so removing an
        // unknown listener does nothing.
        if (listeners.remove(listener)) {
            listener.onDetached(this)
        }
    }

    fun setTorchState(state: TorchState) {
        behaviorDelegate.setTorchState(state)
    }

    /**
     * Same as setTorchState, but onDone is handed to the delegate so the caller learns when the
     * change has been carried out.
     */
    fun setTorchStateAsync(torchState: TorchState, onDone: () -> Unit) {
        behaviorDelegate.setTorchState(torchState, onDone)
    }

    fun getTorchState(): TorchState {
        return behaviorDelegate.torchState
    }

    fun registerTorchListener(listener: TorchListener) {
        behaviorDelegate.registerTorchListener(listener)
    }

    fun addTorchListener(listener: TorchListener) {
        behaviorDelegate.addTorchListener(listener)
    }

    fun unregisterTorchListener(listener: TorchListener) {
        behaviorDelegate.unregisterTorchListener(listener)
    }

    fun removeTorchListener(listener: TorchListener) {
        behaviorDelegate.removeTorchListener(listener)
    }

    /**
     * Passes no completion callback, so the caller is not told when the state is reached.
     */
    fun setDesiredState(desiredState: FrameSourceState) {
        applyDesiredState(desiredState, whenDone = null)
    }

    /**
     * Apply new [CameraSettings] for current [CameraFrameSource].
     *
     * @param settings New [CameraSettings]
     * @param whenDone called when the settings have been applied.
     */
    @JvmOverloads
    fun applySettings(settings: CameraSettings, whenDone: Runnable? = null) {
        // whenDone may be null; @JvmOverloads also gives Java callers a one-argument overload that
        // passes null.
        behaviorDelegate.applySettings(settings, whenDone)
    }

    fun applyJson(jsonData: String) {
        // The deserializer is built with an empty list and updates this instance in place from the
        // JSON, not a new one.
        FrameSourceDeserializer(emptyList()).updateFrameSourceFromJson(this, jsonData)
    }

    val nativeCameraApi: NativeCameraApi
        get() {
            // Read from the implementation on every access, so no copy of the value is cached
            // here.
            return _impl().api
        }

    /**
     * The event's own frameSource argument is passed on unchanged; the weak reference serves only
     * to reach the listener set.
     */
    private class WeakFrameSourceListener(frameSource: CameraFrameSource) : FrameSourceListener {
        private val frameSource = WeakReference(frameSource)

        override fun onStateChanged(frameSource: FrameSource3, newState: FrameSourceState) {
            // get() returns null once the instance has been collected, and the safe call then
            // skips delivery.
            val weakRef = this.frameSource.get()
            weakRef?.listeners?.forEach {
                it.onStateChanged(frameSource, newState)
            }
        }

        override fun onFrameReceived(frameSource: FrameSource3, frame: Frame) {
            val weakRef = this.frameSource.get()
            weakRef?.listeners?.forEach {
                it.onFrameReceived(frameSource, frame)
            }
        }
    }

    companion object CameraFrameSourceFactory {

        /**
         * Built once for the companion; the !! means the application context must be set before
         * first use, or initialization throws.
         */
        private val nativeModule: NativeCameraModule = run {
            // linkedMapOf keeps insertion order, so CAMERA1 comes before CAMERA2 when the map is
            // walked.
            val nativeCameraBehaviors = linkedMapOf<NativeCameraApi, Any>()
            nativeCameraBehaviors[NativeCameraApi.CAMERA1] = Camera1Behavior()
            val cameraManager =
                b_2.getApplicationContext()!!.getSystemService(
                    Context.CAMERA_SERVICE,
                ) as CameraManager
            // Uses the same CameraManager as the characteristics provider, so both query one
            // system service instance.
            nativeCameraBehaviors[NativeCameraApi.CAMERA2] = Camera2Behavior(
                cameraManager = cameraManager,
                cameraFrameConverter = CoreRuntime.frameFactory(),
                cameraCharacteristicsProvider = CameraCharacteristicsProvider.create(cameraManager),
            )

            val nativeCameraModule = NativeCameraModule(
                frameFactory = CoreRuntime.frameFactory(),
                cameraFrameBehavior = nativeCameraBehaviors,
            )
            nativeCameraModule
        }

        /**
         * Creates and returns [CameraFrameSource] with the desired [CameraPosition] and settings or
         * null if no camera is available for the given position.
         *
         * @param cameraPosition Camera position which is desired.
         * @param recommendedCameraSettings The [CameraSettings] to be used for the camera.
         *
         * @return Instance of [CameraFrameSource] or null if the given [CameraPosition] is not
         * available.
         */
        @JvmStatic
        @JvmOverloads
        fun forPosition(
            cameraPosition: CameraPosition,
            recommendedCameraSettings: CameraSettings? = null,
        ): CameraFrameSource? {
            return nativeModule.getCamera(cameraPosition, recommendedCameraSettings)
        }

        /**
         * Creates and returns [CameraFrameSource] with the [CameraPosition.WORLD_FACING] if available
         * or [CameraPosition.USER_FACING], if not. Returns null if no camera is available.
         *
         * @param recommendedCameraSettings The [CameraSettings] to be used for the camera.
         *
         * @return Instance of [CameraFrameSource] or null if both [CameraPosition.WORLD_FACING]
         * and [CameraPosition.USER_FACING] are not supported.
         */
        @JvmStatic
        @JvmOverloads
        fun withSettings(recommendedCameraSettings: CameraSettings? = null): CameraFrameSource? {
            // The Elvis operator tries the user-facing camera only when the world-facing lookup
            // returns null; on a device with only a front camera, the first call gives null and
            // the second returns that camera.
            return nativeModule.getCamera(
                CameraPosition.WORLD_FACING,
                recommendedCameraSettings,
            ) ?: nativeModule.getCamera(CameraPosition.USER_FACING, recommendedCameraSettings)
        }

        @JvmStatic
        internal fun fromNativeDelegate(
            delegate: NativeCameraDelegate,
        ): CameraFrameSource {
            // The native camera is created from the delegate together with its own position and
            // id.
            val camera = AndroidCameraFrameSource(
                nativeCamera = NativeAndroidCamera.create(
                    delegate,
                    delegate.cameraPosition,
                    delegate.cameraId,
                ),
            )
            // Torch state is tracked by wrapping the camera with a fresh DefaultTorchHolder.
            val behaviorDelegate = TorchStateTrackingCamera(camera, DefaultTorchHolder())
            return create(camera, behaviorDelegate)
        }

        @JvmStatic
        internal fun fromNativeDelegateAlt(delegate: NativeCameraDelegate): CameraFrameSource {
            val camera = AndroidCameraFrameSource(
                nativeCamera = NativeAndroidCamera.create(
                    delegate,
                    delegate.cameraPosition,
                    delegate.cameraId,
                ),
            )
            // Unlike fromNativeDelegate, the torch is driven on the camera using the settings
            // defaults and a listener registry that does nothing.
            val behaviorDelegate = TorchOnCameraDelegate(
                camera,
                CameraSettingsDefaults,
                NoOpFrameSourceListenerRegistry(),
            )
            return create(camera, behaviorDelegate)
        }

        @JvmStatic
        internal fun fromJson(json: String): CameraFrameSource? {
            val frameSourceDeserializer = FrameSourceDeserializer(emptyList())
            // as? yields null when the JSON produces some other kind of frame source, so callers
            // get null rather than a cast exception.
            return frameSourceDeserializer.frameSourceFromJson(json) as? CameraFrameSource
        }

        /**
         * Both internal factories pass the same camera object as the delegated frame source and as
         * the behavior's target.
         */
        private fun create(
            frameSource: FrameSource,
            behaviorDelegate: CameraBehaviorDelegate,
        ): CameraFrameSource = CameraFrameSource(
            frameSource = frameSource,
            behaviorDelegate = behaviorDelegate
        )
    }
}
