/*
 * Builds the camera settings dialog, whose layout is bound to a CameraViewModel2 shared with the
 * hosting activity. onCreateDialog seeds that model's imagesCount from CameraViewModel and keeps
 * it in step while the fragment's lifecycle runs. It then calls initPeldaTix and hands the model
 * to the binding. Both view models are resolved lazily from the activity's ViewModelStore through
 * Koin, so the fragment must be attached to an activity when onCreateDialog runs.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.CameraSettingsDialogBinding
import com.melrario.camera.facades.SceneEventsFacade
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.android.ext.android.getKoinScope

class CameraDialogFragment(
    private val sceneEventsFacade: SceneEventsFacade
) : DialogFragment() {

    // The fragment manager recreates the open dialog through this constructor after a rotation or
    // a process restore; the facade is the Koin singleton the activity hands in.
    constructor() : this(GlobalContext.get().get<SceneEventsFacade>())

    public override fun onCreateDialog(bundle: Bundle?): Dialog {

        // binding is lateinit and is only assigned here, so nothing may read it before
        // onCreateDialog runs.
        binding = CameraSettingsDialogBinding.inflate(requireActivity().layoutInflater)
        // The slider starts at alphaValue, which CameraViewModel2 loads from
        // puzzleSettings.peldaTixOverlapOpacity.
        binding.zoomSlider.value = sharedViewModel.alphaValue.get()
        binding.lifecycleOwner = requireActivity()
        // setValue seeds the count synchronously so the mapping built in initPeldaTix sees the
        // current number. The observer then forwards later changes with postValue, and only while
        // this fragment's lifecycle is active.
        sharedViewModel.imagesCount.setValue(cameraViewModel.getNumberOfImages().value)
        cameraViewModel.getNumberOfImages().observe(this) { sharedViewModel.imagesCount.postValue(it) }
        // Must run after imagesCount is seeded, since initPeldaTix maps imagesCount into
        // peldaTixEnabled.
        sharedViewModel.initPeldaTix()

        // peldaTixEnabled is lateinit and assigned in initPeldaTix, so it already exists when the
        // binding receives the model.
        binding.setSettingsViewModel(sharedViewModel)

        val dialog = AlertDialog.Builder(requireActivity())
            .setView(binding.root)
            .create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The window exists once create() has returned; if it were null, the !! would throw.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        return dialog
    }

    private lateinit var binding: CameraSettingsDialogBinding

    // Both view models are shared with the hosting activity.
    private val sharedViewModel: CameraViewModel2 by lazy(LazyThreadSafetyMode.NONE) {
        // An instance already in the activity's store is returned as is, so the facade parameter
        // only matters when the model is first created. Both lazies use LazyThreadSafetyMode.NONE
        // and are only read from onCreateDialog.
        resolveViewModel(
            CameraViewModel2::class,
            requireActivity().viewModelStore,
            null,
            defaultViewModelCreationExtras,
            null,
            this.getKoinScope(),
            { parametersOf(sceneEventsFacade) }
        )
    }

    private val cameraViewModel: CameraViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            CameraViewModel::class,
            requireActivity().viewModelStore,
            null,
            defaultViewModelCreationExtras,
            null,
            this.getKoinScope(),
            null
        )
    }
}
