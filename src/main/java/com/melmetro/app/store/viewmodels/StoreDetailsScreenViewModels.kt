/*
 * Hilt-injected ViewModel that keeps the Application and a mutable selectedIndex, starting at
 * zero, across configuration changes.
 */
package com.melmetro.app.store.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class StoreDetailsScreenViewModels @Inject constructor(
    val application: Application
) : ViewModel() {

    var selectedIndex = 0

}
