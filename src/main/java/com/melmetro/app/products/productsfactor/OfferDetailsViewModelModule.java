package com.melmetro.app.products.productsfactor;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Registers OfferDetailsViewModel with Hilt: a binding into the view model map plus its class-name
 * key.
 */
@pp.a_2(
    topLevelClass = OfferDetailsViewModel.class
)
public final class OfferDetailsViewModelModule {
    @yo.h_2
    @ap.e_2(
        value = cp.f_2.class
    )
    public abstract static class BindsViewModelModule {
        @yo.a_2
        @fq.d_2
        @fq.h_2("com.melmetro.app.products.productsfactor.OfferDetailsViewModel")
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(OfferDetailsViewModel vm);
    }

    @yo.h_2
    @ap.e_2(
        value = cp.b_2.class
    )
    public static final class ViewModelKeyModule {
        /**
         * This string must equal the view model's fully qualified name, since it must match the
         * key used by the map binding above.
         */
        @yo.i_2
        @fq.e_2
        @HiltViewModelMap.KeySet
        public static String viewModelClassName() {
            return "com.melmetro.app.products.productsfactor.OfferDetailsViewModel";
        }
    }
}
