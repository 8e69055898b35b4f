package com.melmetro.app.store.viewmodels

import android.app.Application
import androidx.lifecycle.m1_2
import app.callbacks.DependencyMarker
import javax.inject.Inject

@DependencyMarker
class StoreDetailsScreenViewModels @Inject constructor(
    val application: Application
) : m1_2() {

    /**
     * Starts at 0 for every new instance; nothing shown bounds it against a list size.
     */
    var selectedIndex = 0

}
