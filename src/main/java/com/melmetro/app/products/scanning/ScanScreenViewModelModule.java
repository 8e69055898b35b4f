/*
 * Registers ScanScreenViewModel with Hilt under its fully qualified class name, in two modules
 * that must use the same string.
 */
package com.melmetro.app.products.scanning;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = ScanScreenViewModel.class
)
public final class ScanScreenViewModelModule {
    @dagger.Module
    @dagger.hilt.InstallIn(
        value = dagger.hilt.android.components.ViewModelComponent.class
    )
    public abstract static class BindsViewModelModule {
        /**
         * Binds the view model into the view-model-component map under its class name; this key
         * must match the string returned by ViewModelKeyModule.
         */
        @dagger.Binds
        @dagger.multibindings.IntoMap
        @dagger.multibindings.StringKey("com.melmetro.app.products.scanning.ScanScreenViewModel")
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(ScanScreenViewModel vm);
    }

    @dagger.Module
    @dagger.hilt.InstallIn(
        value = dagger.hilt.android.components.ActivityRetainedComponent.class
    )
    public static final class ViewModelKeyModule {
        /**
         * Adds the same name to the activity-retained key set that Hilt uses to recognise its view
         * models.
         */
        @dagger.Provides
        @dagger.multibindings.IntoSet
        @HiltViewModelMap.KeySet
        public static String viewModelClassName() {
            return "com.melmetro.app.products.scanning.ScanScreenViewModel";
        }
    }
}
