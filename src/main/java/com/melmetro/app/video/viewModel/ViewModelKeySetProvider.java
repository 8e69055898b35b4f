/*
 * Supplies the VideoControlViewModel key string to Dagger's key set, taking it from
 * VideoControlViewModelModule.ViewModelKeyProvider.
 */
package com.melmetro.app.video.viewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class ViewModelKeySetProvider implements Factory<String> {
    @Override
    public String get() {
        return provideKeySet();
    }

    public static ViewModelKeySetProvider create() {
        return COM_MELMETRO_APP_VIDEO_VIEW_MODEL_VIEW_MODEL_KEY_SET_PROVIDER_INSTANCE_HOLDER.getInstance();
    }

    public static String provideKeySet() {
        // checkNotNullFromProvides throws NullPointerException if the key method returns null.
        return Preconditions.checkNotNullFromProvides(VideoControlViewModelModule.ViewModelKeyProvider.provideViewModelKey());
    }

    public static final class COM_MELMETRO_APP_VIDEO_VIEW_MODEL_VIEW_MODEL_KEY_SET_PROVIDER_INSTANCE_HOLDER {
        /**
         * One shared instance held in a nested class and created when that class is first used, so
         * create always returns the same object.
         */
        public static final ViewModelKeySetProvider INSTANCE = new ViewModelKeySetProvider();

        public static ViewModelKeySetProvider getInstance() {
            return INSTANCE;
        }
    }
}
