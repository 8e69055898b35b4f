/*
 * Registers VideoControlViewModel with Hilt's view model lookup in two parts: a key set entry in
 * the activity-retained component and a map binding in the view model component. Both use the
 * class's full name as the key, so the two strings must match each other and the class's package
 * and name.
 */
package com.melmetro.app.video.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(
        topLevelClass = VideoControlViewModel.class
)
public final class VideoControlViewModelModule {

    @Module
    @InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
    public static final class ViewModelKeyProvider {

        @dagger.multibindings.IntoSet
        @Provides
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
        public static String provideViewModelKey() {
            return "com.melmetro.app.video.viewModel.VideoControlViewModel";
        }
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class ViewModelBindingModule {

        @dagger.multibindings.IntoMap
        @dagger.multibindings.StringKey("com.melmetro.app.video.viewModel.VideoControlViewModel")
        @dagger.Binds
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
        public abstract ViewModel bindViewModel(VideoControlViewModel vm);
    }

}
