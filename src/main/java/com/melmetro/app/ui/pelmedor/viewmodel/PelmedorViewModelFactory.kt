package com.melmetro.app.ui.pelmedor.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.logging.ScreenLogger

class PelmedorViewModelFactory(
    val application: Application,
    val eventLogger: ScreenLogger?
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Every requested modelClass gets an PelmedorViewModel; the unchecked cast fails only where
     * the caller asked for another type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PelmedorViewModel(application, eventLogger) as T
}
