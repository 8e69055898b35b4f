@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.android.ext.android.getKoinScope

// Resolves the CameraViewModel from the store of the produced owner, using the fragment's extras and Koin scope.
internal class CameraFragmentViewModelLazy(
    private val fragment: Fragment,
    private val storeProducer: () -> ViewModelStoreOwner
) : () -> CameraViewModel {
    /**
     * Passing the activity as the owner shares the view model with the activity, while the
     * fragment's own scope still serves dependency lookup.
     */
    override operator fun invoke(): CameraViewModel =
        resolveViewModel(CameraViewModel::class,
            viewModelStore = storeProducer().viewModelStore,
            extras = fragment.defaultViewModelCreationExtras,
            scope = fragment.getKoinScope())
}
