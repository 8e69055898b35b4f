/*
 * Registers BlinkAccountLinkingViewModel with Hilt under its fully qualified class name. One
 * module puts the view model into a string-keyed map in the view model component, and the other
 * adds the same key to a key set in the activity-retained component.
 */
package com.melmetro.app.debug.blink;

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
    topLevelClass = com.melmetro.app.debug.blink.BlinkAccountLinkingViewModel.class
)
public final class BlinkAccountLinkingViewModelModule {
    @Module
    @InstallIn({ ViewModelComponent.class })
    public abstract static class BlinkViewModelBindingModule {
        // This map key must equal the string returned by bindingKey below, so that the key set and
        // the map name the same view model.
        @Binds
        @IntoMap
        @StringKey("com.melmetro.app.debug.blink.BlinkAccountLinkingViewModel")
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(BlinkAccountLinkingViewModel
                blinkAccountLinkingViewModel);
    }

    // Contributes the view model's key to the Hilt view model key set.
    @Module
    @InstallIn({ ActivityRetainedComponent.class })
    public static final class BlinkViewModelKeyModule {
        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String bindingKey(
        ) {
            // Same string as the StringKey above.
            return "com.melmetro.app.debug.blink.BlinkAccountLinkingViewModel";
        }
    }
}
