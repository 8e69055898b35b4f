/*
 * Registers HomeActivityViewModel with Hilt in two parts. One binds the class into the ViewModel
 * map under its class name. The other adds that same name to the key set, which marks the view
 * model as one Hilt may create.
 */
package com.melmetro.app.activities.home;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = HomeActivityViewModel.class)
public final class HomeActivityViewModelModule {

    @dagger.Module
    @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
    public abstract static class HomeViewModelBinding {
        /**
         * Binds the view model into the map in ViewModelComponent, keyed by the string below, so a
         * request for that key yields a HomeActivityViewModel.
         */
        @dagger.multibindings.IntoMap
        @dagger.multibindings.StringKey("com.melmetro.app.activities.home.HomeActivityViewModel")
        @dagger.Binds
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(HomeActivityViewModel homeActivityViewModel);
    }

    @dagger.Module
    @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
    public static final class HomeViewModelKeyModule {
        /**
         * Installed in ActivityRetainedComponent, where the view model factory reads the set of
         * allowed keys.
         */
        @dagger.multibindings.IntoSet
        @dagger.Provides
        @HiltViewModelMap.KeySet
        public static String provideViewModelKey() {
            // Must match the @dagger.multibindings.StringKey key above exactly, or the view model cannot be found.
            return "com.melmetro.app.activities.home.HomeActivityViewModel";
        }
    }
}
