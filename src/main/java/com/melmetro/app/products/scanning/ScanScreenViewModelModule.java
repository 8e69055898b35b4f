package com.melmetro.app.products.scanning;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Registers ScanScreenViewModel with Hilt under its class-name key.
 */
@pp.a_2(
    topLevelClass = ScanScreenViewModel.class
)
public final class ScanScreenViewModelModule {
    @yo.h_2
    @ap.e_2(
        value = cp.f_2.class
    )
    public abstract static class BindsViewModelModule {
        @yo.a_2
        @fq.d_2
        @fq.h_2("com.melmetro.app.products.scanning.ScanScreenViewModel")
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(ScanScreenViewModel vm);
    }

    @yo.h_2
    @ap.e_2(
        value = cp.b_2.class
    )
    public static final class ViewModelKeyModule {
        /**
         * Must equal the view model's fully qualified name, since it must match the map binding's
         * key.
         */
        @yo.i_2
        @fq.e_2
        @HiltViewModelMap.KeySet
        public static String viewModelClassName() {
            return "com.melmetro.app.products.scanning.ScanScreenViewModel";
        }
    }
}
