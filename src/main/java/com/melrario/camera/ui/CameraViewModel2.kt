/*
 * Holds the state of the settings dialog. Observable fields are bound to the layout, and each
 * change is forwarded as a one-shot Event into LiveData and written into a SceneSettings object.
 * Callers must set imagesCount and peldaTix before calling initPeldaTix. That call derives the
 * availability flags, builds peldaTixEnabled from imagesCount, and in OPTIONAL mode keeps
 * puzzleObserver attached to puzzleOptionalState until onCleared.
 */
package com.melrario.camera.ui

import android.app.Application
import android.content.res.ColorStateList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableFloat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import orientation2.FileSystemCheck
import orientation2.ImageProcessingCheck
import orientation2.SdkAvailabilityCheck
import com.melrario.camera.R
import com.melrario.camera.SceneSDK
import com.melrario.camera.peldatix.PeldaTixStatus
import androidx.core.content.ContextCompat
import events.Event
import app.camera.observeBoolean
import app.camera.observeFloat
import settings.SceneSettings

/**
 * appContext is only used to look up the turquoise color list.
 */
class CameraViewModel2 (appContext: Application) : ViewModel() {
    internal val puzzleSettings = SceneSettings()

    /**
     * Each puzzleOptionalState value is both emitted as an event and stored back into the
     * settings.
     */
    private val puzzleObserver = Observer<Boolean> {
        puzzleEventLive.setValue(Event(it))
        puzzleSettings.isPeldaTixEnabled = it
    }

    val puzzleAvailable = ObservableBoolean(true)
    /**
     * The emitted state is true only when puzzleAvailable is also true. For example, visible true
     * with available false emits false. puzzleAvailable is declared first so it exists when this
     * callback reads it.
     */
    val puzzleVisible = ObservableBoolean(puzzleSettings.isBlurPreventionEnabled).apply { observeBoolean { puzzleStateLive.setValue(Event(it && puzzleAvailable.get())) } }
    val flashEnabled = ObservableBoolean(true)
    /**
     * This pairs with flashEnabled in the same way, so sceneCompleted true with flashEnabled false
     * emits false.
     */
    val sceneCompleted = ObservableBoolean(true).apply { observeBoolean { puzzleOptionalLive.setValue(Event(it && flashEnabled.get())) } }

    private val opacityLive = MutableLiveData<Event<Float>>()
    val opacity = opacityLive

    private val puzzleOptionalLive = MutableLiveData<Event<Boolean>>()
    val puzzleOptional = puzzleOptionalLive

    private val puzzleStateLive = MutableLiveData<Event<Boolean>>()
    val puzzleState = puzzleStateLive

    private val puzzleEventLive = MutableLiveData<Event<Boolean>>()
    val puzzleEvent = puzzleEventLive

    val imagesCount = MutableLiveData(0)

    /**
     * peldaTix decides both the mapping result and whether the observer is attached. onCleared
     * reads it again.
     */
    var peldaTix = PeldaTixStatus.OFF

    lateinit var peldaTixEnabled: LiveData<Boolean>


    internal val puzzleOptionalState = MutableLiveData(true)


    /**
     * The lookup may return null, in which case buildTint yields null.
     */
    private val turquoiseColors = ContextCompat.getColorStateList(appContext, R.color.turquoise_blue)

    /**
     * This must stay below turquoiseColors, because buildTint reads it during initialization.
     */
    internal val tintColorLive: MutableLiveData<ColorStateList?> = MutableLiveData(buildTint())

    /**
     * The settings are written first because buildTint reads the opacity from them, not from it.
     */
    val alphaValue: ObservableFloat = ObservableFloat(puzzleSettings.peldaTixOverlapOpacity).apply {
        observeFloat {
            puzzleSettings.peldaTixOverlapOpacity = it
            opacityLive.setValue(Event(it))
            tintColorLive.setValue(buildTint())
        }
    }

    private fun buildTint(): ColorStateList? {
        val opacity = puzzleSettings.peldaTixOverlapOpacity
        // toInt truncates, so 0.5 gives 127 and 1.0 gives 255.
        val intAlpha = (opacity * 255).toInt()
        return turquoiseColors?.withAlpha(intAlpha)
    }

    fun initPeldaTix() {
        val context = SceneSDK.appContext.applicationContext
        // firstOrNull stops at the first check whose isSensorAvailable returns true. isVersionOK
        // is true when any check returns true, and SdkAvailabilityCheck runs only if
        // FileSystemCheck returns false.
        val failedCheck = listOf<ImageProcessingCheck>(FileSystemCheck(), SdkAvailabilityCheck()).firstOrNull {
            it.isSensorAvailable(context)
        }
        val isVersionOK = failedCheck != null

        // Each flag requires both its settings support flag and isVersionOK.
        puzzleAvailable.set(puzzleSettings.isBlurPreventionSupported && isVersionOK)
        puzzleVisible.set(puzzleSettings.isBlurPreventionEnabled)
        sceneCompleted.set(puzzleSettings.isLevelerEnabled)
        flashEnabled.set(puzzleSettings.isLevelerSupported && isVersionOK)

        if (peldaTix == PeldaTixStatus.OPTIONAL) {
            puzzleOptionalState.setValue(puzzleSettings.isPeldaTixEnabled)
            // observeForever delivers the value just set at once, so puzzleEvent receives an
            // initial event.
            puzzleOptionalState.observeForever(puzzleObserver)
        }

        // Re-evaluated on every imagesCount change, and only while peldaTixEnabled has an active
        // observer.
        peldaTixEnabled = imagesCount.map { numberOfImages->
            when {
                // A false state outside OPTIONAL mode short-circuits to false. setValue inside the
                // mapping runs on the main thread because imagesCount is updated there.
                puzzleOptionalState.value == false && peldaTix != PeldaTixStatus.OPTIONAL -> {
                    puzzleOptionalState.setValue(false)
                    false
                }

                else -> when (peldaTix) {
                    // In OPTIONAL mode, 0 or 1 images gives true and 2 or more gives false.
                    PeldaTixStatus.OPTIONAL -> {
                        // Because puzzleObserver is attached in this mode, this re-emits the
                        // settings value and writes it back unchanged.
                        puzzleOptionalState.setValue(puzzleSettings.isPeldaTixEnabled)
                        if (numberOfImages > 1) {
                            false
                        } else {
                            true
                        }
                    }
                    // ON and OFF both map to false and differ only in the state they store.
                    PeldaTixStatus.ON -> {
                        puzzleOptionalState.setValue(true)
                        false
                    }
                    PeldaTixStatus.OFF -> {
                        puzzleOptionalState.setValue(false)
                        false
                    }
                }
            }
        }

        if (peldaTix == PeldaTixStatus.OPTIONAL) {
            puzzleOptionalState.setValue(puzzleSettings.isPeldaTixEnabled)
            puzzleOptionalState.observeForever(puzzleObserver)
        }
    }

    /**
     * Removes the observer only in OPTIONAL mode, matching where it was attached; peldaTix must
     * not change in between.
     */
    override fun onCleared() {
        if (peldaTix == PeldaTixStatus.OPTIONAL) {
            puzzleOptionalState.removeObserver(puzzleObserver)
        }
        super.onCleared()
    }
}
