/*
 * Registers SplashViewModel through two bindings that must agree. The view-model component maps
 * the fully qualified class name to the instance, and the activity-retained component adds the
 * same name to the key set. Both string literals equal the class's full name, so renaming or
 * moving the class means updating both.
 */
package com.melmetro.app.activities.splash;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
        topLevelClass = SplashViewModel.class
)
public final class SplashViewModelModule {

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class SplashViewModelBinding {
        @Binds
        @IntoMap
        @StringKey("com.melmetro.app.activities.splash.SplashViewModel")
        @HiltViewModelMap
        public abstract ViewModel bind(SplashViewModel viewModel);
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class SplashViewModelKeyProvider {
        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String provideKey() {
            return "com.melmetro.app.activities.splash.SplashViewModel";
        }
    }
}
