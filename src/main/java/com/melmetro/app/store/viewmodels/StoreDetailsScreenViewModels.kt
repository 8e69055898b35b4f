package com.melmetro.app.store.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import app.callbacks.DependencyMarker
import javax.inject.Inject

@DependencyMarker
class StoreDetailsScreenViewModels @Inject constructor(
    val application: Application
) : ViewModel() {

    /**
     * Starts at 0 for every new instance; nothing shown bounds it against a list size.
     */
    var selectedIndex = 0

}
