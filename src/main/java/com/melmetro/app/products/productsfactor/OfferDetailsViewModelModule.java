/*
 * Registers OfferDetailsViewModel with Hilt under its fully qualified class name, in two modules
 * that must use the same string.
 */
package com.melmetro.app.products.productsfactor;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = OfferDetailsViewModel.class
)
public final class OfferDetailsViewModelModule {
    @dagger.Module
    @dagger.hilt.InstallIn(
        value = dagger.hilt.android.components.ViewModelComponent.class
    )
    public abstract static class BindsViewModelModule {
        /**
         * Puts the view model into the view-model-component map under its class name; this key
         * must match the string returned by ViewModelKeyModule.
         */
        @dagger.Binds
        @dagger.multibindings.IntoMap
        @dagger.multibindings.StringKey("com.melmetro.app.products.productsfactor.OfferDetailsViewModel")
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(OfferDetailsViewModel vm);
    }

    @dagger.Module
    @dagger.hilt.InstallIn(
        value = dagger.hilt.android.components.ActivityRetainedComponent.class
    )
    public static final class ViewModelKeyModule {
        /**
         * Adds the same name to the activity-retained key set, which Hilt checks to decide that
         * the class is one of its view models.
         */
        @dagger.Provides
        @dagger.multibindings.IntoSet
        @HiltViewModelMap.KeySet
        public static String viewModelClassName() {
            return "com.melmetro.app.products.productsfactor.OfferDetailsViewModel";
        }
    }
}
