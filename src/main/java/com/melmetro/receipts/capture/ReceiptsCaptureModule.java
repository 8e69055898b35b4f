/*
 * Registers ReceiptsCaptureViewModel with Hilt's view model lookup in two parts. The binds module
 * puts the view model into a string-keyed map in the view model component. The key module adds the
 * same string to a key set in the activity-retained component. Both strings must match exactly, or
 * the set and the map no longer name the same entry.
 */
package com.melmetro.receipts.capture;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = ReceiptsCaptureViewModel.class)
public final class ReceiptsCaptureModule {

    @dagger.Module
    @dagger.hilt.InstallIn({dagger.hilt.android.components.ViewModelComponent.class})
    public static abstract class ReceiptsCaptureViewModelBinds {

        @dagger.multibindings.StringKey("com.melmetro.receipts.capture.ReceiptsCaptureViewModel")
        @dagger.multibindings.IntoMap
        @HiltViewModelMap
        @dagger.Binds
        public abstract ViewModel bindViewModel(ReceiptsCaptureViewModel receiptsCaptureViewModel);
    }

    @dagger.Module
    @dagger.hilt.InstallIn({dagger.hilt.android.components.ActivityRetainedComponent.class})
    public static final class ReceiptsCaptureViewModelKey {

        // Map key under which the view model is bound
        @dagger.multibindings.IntoSet
        @dagger.Provides
        @HiltViewModelMap.KeySet
        public static String keyName() {
            return "com.melmetro.receipts.capture.ReceiptsCaptureViewModel";
        }
    }
}
