package com.melmetro.app.activities.home;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Registers HomeActivityViewModel with Hilt's view model map, keyed by its class name.
 */
@pp.a_2(topLevelClass = HomeActivityViewModel.class)
public final class HomeActivityViewModelModule {

    @yo.h_2
    @ap.e_2(cp.f_2.class)
    public abstract static class HomeViewModelBinding {
        /**
         * Binds the view model into the map under the same string that the key module provides.
         */
        @fq.d_2
        @fq.h_2("com.melmetro.app.activities.home.HomeActivityViewModel")
        @yo.a_2
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(HomeActivityViewModel homeActivityViewModel);
    }

    @yo.h_2
    @ap.e_2(cp.b_2.class)
    public static final class HomeViewModelKeyModule {
        @fq.e_2
        @yo.i_2
        @HiltViewModelMap.KeySet
        public static String provideViewModelKey() {
            // Must match the @fq.h_2 key above exactly, or the view model cannot be found.
            return "com.melmetro.app.activities.home.HomeActivityViewModel";
        }
    }
}
