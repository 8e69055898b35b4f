/*
 * Binds a settings dialog layout to a CameraViewModel2. It shows or hides view groups, sets switch
 * and slider state, the slider tint and the label texts, and writes slider and switch changes back
 * into the view model through inverse binding listeners. Each observed view model field owns one
 * dirty bit: onFieldChange and setSettingsViewModel set bits and ask for a rebind, and
 * executeBindings clears the bits, re-reads only the fields whose bits are set and pushes the
 * results to the views. Bit 0x100 marks a new view model and is in every section mask except the
 * one for texts and listeners; bit 0x200 marks a full invalidation and is in every mask.
 */
package app.binding

import android.content.res.ColorStateList
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingComponent
import androidx.databinding.InverseBindingListener
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableFloat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.melrario.camera.R
import com.melrario.camera.peldatix.PeldaTixStatus
import com.melrario.camera.ui.CameraViewModel2
import sliders.SliderBindings
import util.Localizer
import viewutils.ViewUtils2

class PeldaTixSettingsBindingImpl : CameraSettingsDialogBinding {

    /**
     * Runs when zoomSlider's value changes, through the listener attached in executeBindings; the
     * new value goes into alphaValue, and with no view model it is dropped.
     */
    var sliderListener: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val c = zoomSlider.value
            viewModel?.alphaValue?.set(c)
        }
    }

    /**
     * Writes gridSwitch's checked state into puzzleVisible, the same field that sets gridSwitch's
     * checked state in executeBindings, so the switch and the field stay in step.
     */
    var firstSwitchListener: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val c = gridSwitch.isChecked
            viewModel?.puzzleVisible?.set(c)
        }
    }

    /**
     * Writes levelSwitch's state into sceneCompleted; that field (bit 0x2) drives only
     * levelSwitch's checked state.
     */
    var secondSwitchListener: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val c = levelSwitch.isChecked
            viewModel?.sceneCompleted?.set(c)
        }
    }

    /**
     * Writes soundSwitch's state into the LiveData puzzleOptionalState. Once that change is
     * observed, the same value also decides levelerGroup's visibility, so toggling this switch can
     * show or hide that group on the next pass.
     */
    var thirdSwitchListener: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val c = soundSwitch.isChecked
            viewModel?.puzzleOptionalState?.value = c
        }
    }

    /**
     * Pending-change bits, read and written only inside synchronized(this). It starts with every
     * bit set, but the constructor's invalidateAll replaces that with 0x200.
     */
    var dirtyFlags: Long = -1

    /**
     * Assigned from binding slots 12 and 9 in the constructor rather than passed to the
     * superclass.
     */
    val levelerGroup: Group
    val peldaTixGroup: Group

    companion object {
        /**
         * Maps view ids that carry no binding expression to their slot in the bindings array;
         * mapBindings fills slots 13 to 15, but this class never reads them.
         */
        val viewIdIndexes: SparseIntArray

        init {
            viewIdIndexes = SparseIntArray().apply {
                put(R.id.gl_start, 13)
                put(R.id.gl_end, 14)
                put(R.id.iv_overlap, 15)
            }
        }
    }

    /**
     * Collects the layout's views into a 16-slot array, then hands it to the secondary
     * constructor, which casts each slot to its view type.
     */
    constructor(bindingComponent: DataBindingComponent?, view: View): this(bindingComponent, view, mapBindings(bindingComponent, view, 16, null, viewIdIndexes))

    /**
     * Slots 0 to 12 are the tagged views: slot 0 is the root ConstraintLayout, and the rest are
     * passed to the superclass or kept in levelerGroup and peldaTixGroup. If the layout's slot
     * order differs, these casts throw a ClassCastException.
     */
    constructor(bindingComponent: DataBindingComponent?, view: View, bindings: Array<Any?>): super(bindingComponent, view, bindings[3] as Group, bindings[6] as Group, bindings[11] as Slider, bindings[2] as SwitchMaterial, bindings[5] as SwitchMaterial, bindings[8] as SwitchMaterial, bindings[1] as TextView, bindings[4] as TextView, bindings[10] as TextView, bindings[7] as TextView) {
        // Each mapped view's tag is cleared once its slot has been read.
        sliderGroup.setTag(null)
        switchGroup.setTag(null)
        (bindings[0] as ConstraintLayout).setTag(null)
        levelerGroup = bindings[12] as Group
        levelerGroup.setTag(null)
        peldaTixGroup = bindings[9] as Group
        peldaTixGroup.setTag(null)
        zoomSlider.setTag(null)
        gridSwitch.setTag(null)
        levelSwitch.setTag(null)
        soundSwitch.setTag(null)
        sliderLabel.setTag(null)
        gridLabel.setTag(null)
        levelLabel.setTag(null)
        soundLabel.setTag(null)
        setRootTag(view)
        // Must run last, after every field is assigned, because the pass it schedules reads all of
        // these views.
        invalidateAll()
    }

    /**
     * True while any change is waiting; 0 means executeBindings has consumed every pending bit.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Only variable id 1 is known: it sets the view model. Any other id returns false, so the
     * caller knows it was not handled.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        var variableSet = true
        when (variableId) {
            1 -> {
                setSettingsViewModel(value as CameraViewModel2?)
            }
            else -> {
                variableSet = false
            }
        }
        return variableSet
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x200 alone is enough: every mask tested in
            // executeBindings contains it.
            dirtyFlags = 0x200
        }
        requestRebind()
    }

    /**
     * localFieldId is the registration slot used in executeBindings: 0 flashEnabled, 1
     * sceneCompleted, 2 alphaValue, 3 peldaTixEnabled, 4 puzzleVisible, 5 puzzleOptionalState, 6
     * tintColorLive and 7 puzzleAvailable. Each case casts the object to that slot's type and
     * returns true only if it marked a bit, which lets the data binding framework schedule a
     * rebind.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeSettingsViewModelIsFlashEnabled((obj as ObservableBoolean?), fieldId)
            }
            1 -> {
                return onChangeSettingsViewModelSceneCompleted((obj as ObservableBoolean?), fieldId)
            }
            2 -> {
                return onChangeSettingsViewModelAlphaValue((obj as ObservableFloat?), fieldId)
            }
            3 -> {
                return onChangeSettingsViewModelCanEditPeldaTix((obj as LiveData<Boolean?>?), fieldId)
            }
            4 -> {
                return onChangeSettingsViewModelPuzzleVisible((obj as ObservableBoolean?), fieldId)
            }
            5 -> {
                return onChangeSettingsViewModelPuzzleOptionalState((obj as MutableLiveData<Boolean?>?), fieldId)
            }
            6 -> {
                return onChangeSettingsViewModelTintColorLive((obj as MutableLiveData<ColorStateList?>?), fieldId)
            }
            7 -> {
                return onChangeSettingsViewModelIsPuzzleAvailable((obj as ObservableBoolean?), fieldId)
            }
        }
        return false
    }

    /**
     * fieldId 0 means the whole observable changed, and any other property id is ignored. The
     * other seven handlers follow the same pattern, each with its own bit from 0x2 to 0x80.
     */
    private fun onChangeSettingsViewModelIsFlashEnabled(flashEnabled: ObservableBoolean?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x1
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelSceneCompleted(sceneCompleted: ObservableBoolean?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x2
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelAlphaValue(alphaValue: ObservableFloat?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x4
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelCanEditPeldaTix(canEditPeldaTix: LiveData<Boolean?>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x8
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelPuzzleVisible(puzzleVisible: ObservableBoolean?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x10
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelPuzzleOptionalState(puzzleOptionalState: MutableLiveData<Boolean?>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x20
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelTintColorLive(tintColorLive: MutableLiveData<ColorStateList?>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x40
            }
            return true
        }
        return false
    }

    private fun onChangeSettingsViewModelIsPuzzleAvailable(isPuzzleAvailable: ObservableBoolean?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x80
            }
            return true
        }
        return false
    }

    /**
     * Bit 0x100 makes the next pass re-read every view model field and move all eight
     * registrations to the new model's observables. A null model unregisters them and binds
     * default values.
     */
    override fun setSettingsViewModel(settingsViewModel: CameraViewModel2?) {
        this.viewModel = settingsViewModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x100
        }
        // Notifies observers of this binding that variable 1 changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(1)
        requestRebind()
    }

    override fun executeBindings() {
        // Takes a snapshot and clears the flags under the lock. A change that arrives while the
        // views are being updated then sets a fresh bit and causes another pass instead of being
        // lost.
        val dirtyFlags: Long = synchronized(this) {
            val flags = this.dirtyFlags
            this.dirtyFlags = 0
            flags
        }
        val settingsViewModel: CameraViewModel2? = this.viewModel
        // 0x200 is only set by invalidateAll: texts and listeners are bound once
        val dirtyFlagsAndLong0x200L = dirtyFlags and 0x200L
        var peldaTixText: String? = null
        var levelerTitleText: String? = null
        var stabilizationText: String? = null
        var opacityText: String? = null
        if (dirtyFlagsAndLong0x200L != 0L) {
            peldaTixText = Localizer.getString(R.string.puzzle_mode)
            levelerTitleText = Localizer.getString(R.string.leveler_settings_title)
            stabilizationText = Localizer.getString(R.string.device_stabilization)
            opacityText = Localizer.getString(R.string.opacity_slider)
        }
        var settingsViewModelAlphaValue = 0f
        var settingsViewModelIsFlashEnabledInt = 0
        var peldaTixGroupVisibility = 0
        var settingsViewModelPuzzleOptionalStateGetAndroidxLifecycleLiveData0Boolean = false
        var puzzleOptionalStateVisibility = 0
        var tintList: ColorStateList? = null
        var settingsViewModelIsPuzzleAvailableInt = 0
        var settingsViewModelPuzzleVisibleGetAndroidxDatabindingObservableField0BooleanBoolean = false
        var settingsViewModelSceneCompletedGetAndroidxDatabindingObservableField0BooleanBoolean = false
        var settingsViewModelCanEditPeldaTixGetAndroidxLifecycleLiveData0Boolean = false
        // 0x3ff covers all ten bits. If none is set, no value is read, and every view update below
        // is skipped as well, because each one tests a subset of these bits.
        val dirtyFlagsAndLong0x3ffL = dirtyFlags and 0x3ffL
        if (dirtyFlagsAndLong0x3ffL != 0L) {
            // Worked example: when only flashEnabled notifies, dirtyFlags is 0x1, so 0x301 matches
            // here and every other mask below gives 0. Only switchGroup is updated.
            val dirtyFlagsAndLong0x301L = dirtyFlags and 0x301L
            if (dirtyFlagsAndLong0x301L != 0L) {
                val settingsViewModelIsFlashEnabled: ObservableBoolean? = settingsViewModel?.flashEnabled
                // Re-registers slot 0 on the current model's observable, dropping any listener
                // left on a previous model's one.
                updateRegistration(0, settingsViewModelIsFlashEnabled)
                // With no model or no observable this is false. ViewUtils2.toVisibility then
                // converts it, with 8 (the value of View.GONE) passed along.
                val settingsViewModelIsFlashEnabledGet = settingsViewModelIsFlashEnabled?.get() == true
                settingsViewModelIsFlashEnabledInt = ViewUtils2.toVisibility(settingsViewModelIsFlashEnabledGet, 8)
            }
            val dirtyFlagsAndLong0x302L = dirtyFlags and 0x302L
            if (dirtyFlagsAndLong0x302L != 0L) {
                val settingsViewModelSceneCompleted: ObservableBoolean? = settingsViewModel?.sceneCompleted
                updateRegistration(1, settingsViewModelSceneCompleted)
                settingsViewModelSceneCompletedGetAndroidxDatabindingObservableField0BooleanBoolean = settingsViewModelSceneCompleted?.get() == true
            }
            val dirtyFlagsAndLong0x304L = dirtyFlags and 0x304L
            if (dirtyFlagsAndLong0x304L != 0L) {
                val settingsViewModelAlphaValue1: ObservableFloat? = settingsViewModel?.alphaValue
                updateRegistration(2, settingsViewModelAlphaValue1)
                // With no model the slider value falls back to 0f.
                if (settingsViewModelAlphaValue1 != null) {
                    settingsViewModelAlphaValue = settingsViewModelAlphaValue1.get()
                }
            }
            // peldaTix is not observed, so this is refreshed only when the view model is set or
            // everything is invalidated.
            val dirtyFlagsAndLong0x300L = dirtyFlags and 0x300L
            if (dirtyFlagsAndLong0x300L != 0L) {
                // The puzzle mode group is shown unless the mode is OFF
                val peldaTixOn = settingsViewModel?.peldaTix != PeldaTixStatus.OFF
                ViewUtils2.validateVisibility(8)
                // A null model compares null with OFF, which is unequal, so the group stays
                // visible (0); only OFF gives 8.
                peldaTixGroupVisibility = if (!peldaTixOn) 8 else 0
            }
            val dirtyFlagsAndLong0x308L = dirtyFlags and 0x308L
            if (dirtyFlagsAndLong0x308L != 0L) {
                val settingsViewModelCanEditPeldaTix: LiveData<Boolean>? = settingsViewModel?.peldaTixEnabled
                updateLiveDataRegistration(3, settingsViewModelCanEditPeldaTix)
                // safeUnbox turns a missing or null LiveData value into false, so soundSwitch
                // stays disabled until peldaTixEnabled holds true.
                settingsViewModelCanEditPeldaTixGetAndroidxLifecycleLiveData0Boolean = safeUnbox(settingsViewModelCanEditPeldaTix?.value)
            }
            val dirtyFlagsAndLong0x310L = dirtyFlags and 0x310L
            if (dirtyFlagsAndLong0x310L != 0L) {
                val settingsViewModelPuzzleVisible: ObservableBoolean? = settingsViewModel?.puzzleVisible
                updateRegistration(4, settingsViewModelPuzzleVisible)
                settingsViewModelPuzzleVisibleGetAndroidxDatabindingObservableField0BooleanBoolean = settingsViewModelPuzzleVisible?.get() == true
            }
            val dirtyFlagsAndLong0x320L = dirtyFlags and 0x320L
            if (dirtyFlagsAndLong0x320L != 0L) {
                val settingsViewModelPuzzleOptionalState: LiveData<Boolean>? = settingsViewModel?.puzzleOptionalState
                updateLiveDataRegistration(5, settingsViewModelPuzzleOptionalState)
                settingsViewModelPuzzleOptionalStateGetAndroidxLifecycleLiveData0Boolean = safeUnbox(settingsViewModelPuzzleOptionalState?.value)
                // The same value checks soundSwitch and decides levelerGroup's visibility, so both
                // change together under bit 0x20.
                puzzleOptionalStateVisibility = ViewUtils2.toVisibility(settingsViewModelPuzzleOptionalStateGetAndroidxLifecycleLiveData0Boolean, 8)
            }
            val dirtyFlagsAndLong0x340L = dirtyFlags and 0x340L
            if (dirtyFlagsAndLong0x340L != 0L) {
                val settingsViewModelTintColorLive: LiveData<ColorStateList?>? = settingsViewModel?.tintColorLive
                updateLiveDataRegistration(6, settingsViewModelTintColorLive)
                // May be null; in that case the tint is left as it was, as the check further down
                // shows.
                tintList = settingsViewModelTintColorLive?.value
            }
            val dirtyFlagsAndLong0x380L = dirtyFlags and 0x380L
            if (dirtyFlagsAndLong0x380L != 0L) {
                val settingsViewModelIsPuzzleAvailable: ObservableBoolean? = settingsViewModel?.puzzleAvailable
                updateRegistration(7, settingsViewModelIsPuzzleAvailable)
                val settingsViewModelIsPuzzleAvailableGet = settingsViewModelIsPuzzleAvailable?.get() == true
                settingsViewModelIsPuzzleAvailableInt = ViewUtils2.toVisibility(settingsViewModelIsPuzzleAvailableGet, 8)
            }
        }
        // Each view update below tests the same mask as the section that computed its value, so a
        // view is touched only when its value was re-read in this pass.
        if ((dirtyFlags and 0x380L) != 0L) {
            sliderGroup.visibility = settingsViewModelIsPuzzleAvailableInt
        }
        if ((dirtyFlags and 0x301L) != 0L) {
            switchGroup.visibility = settingsViewModelIsFlashEnabledInt
        }
        if ((dirtyFlags and 0x320L) != 0L) {
            levelerGroup.visibility = puzzleOptionalStateVisibility
            // The adapter's setChecked leaves the switch alone when its state already matches, so
            // the inverse listener's write-back does not start a loop.
            CompoundButtonBindingAdapter.setChecked(soundSwitch, settingsViewModelPuzzleOptionalStateGetAndroidxLifecycleLiveData0Boolean)
        }
        if ((dirtyFlags and 0x300L) != 0L) {
            peldaTixGroup.visibility = peldaTixGroupVisibility
        }
        if ((dirtyFlags and 0x304L) != 0L) {
            zoomSlider.value = settingsViewModelAlphaValue
        }
        if (dirtyFlagsAndLong0x200L != 0L) {
            // Listeners are attached only on a full invalidation. Later passes keep the same
            // listener objects, which read whichever view model is current when they fire.
            SliderBindings.setListeners(zoomSlider, sliderListener)
            CompoundButtonBindingAdapter.setListeners(gridSwitch, null, firstSwitchListener)
            CompoundButtonBindingAdapter.setListeners(levelSwitch, null, secondSwitchListener)
            CompoundButtonBindingAdapter.setListeners(soundSwitch, null, thirdSwitchListener)
            // Each label gets the string read from Localizer earlier in this pass: sliderLabel the
            // stabilization text, gridLabel the leveler title, levelLabel the opacity text and
            // soundLabel the puzzle mode text.
            TextViewBindingAdapter.setText(sliderLabel, stabilizationText)
            TextViewBindingAdapter.setText(gridLabel, levelerTitleText)
            TextViewBindingAdapter.setText(levelLabel, opacityText)
            TextViewBindingAdapter.setText(soundLabel, peldaTixText)
        }
        if ((dirtyFlags and 0x340L) != 0L) {
            val slider = zoomSlider
            // A null tint keeps the slider's current active track tint rather than clearing it.
            if (tintList != null) {
                slider.trackActiveTintList = tintList
            }
        }
        if ((dirtyFlags and 0x310L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(gridSwitch, settingsViewModelPuzzleVisibleGetAndroidxDatabindingObservableField0BooleanBoolean)
        }
        if ((dirtyFlags and 0x302L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(levelSwitch, settingsViewModelSceneCompletedGetAndroidxDatabindingObservableField0BooleanBoolean)
        }
        if ((dirtyFlags and 0x308L) != 0L) {
            // Sets only whether the switch is enabled; soundSwitch's checked state comes from
            // puzzleOptionalState under bit 0x20.
            soundSwitch.isEnabled = settingsViewModelCanEditPeldaTixGetAndroidxLifecycleLiveData0Boolean
        }
    }
}
