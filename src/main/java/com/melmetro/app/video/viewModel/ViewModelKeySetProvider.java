package com.melmetro.app.video.viewModel;

import dagger.internal.e_2;
import dagger.internal.h_2;
import dagger.internal.o_2;
import dagger.internal.q_2;
import dagger.internal.r_2;

@e_2
@q_2("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@r_2
public final class ViewModelKeySetProvider implements h_2<String> {
    @Override
    public String get() {
        // Has no state, so the shared instance from create and any new instance behave the same.
        return provideKeySet();
    }

    public static ViewModelKeySetProvider create() {
        return COM_MELMETRO_APP_VIDEO_VIEW_MODEL_VIEW_MODEL_KEY_SET_PROVIDER_INSTANCE_HOLDER.getInstance();
    }

    public static String provideKeySet() {
        // Wraps the single view model key, so this set has exactly one entry.
        return o_2.f(VideoControlViewModelModule.ViewModelKeyProvider.provideViewModelKey());
    }

    public static final class COM_MELMETRO_APP_VIDEO_VIEW_MODEL_VIEW_MODEL_KEY_SET_PROVIDER_INSTANCE_HOLDER {
        /**
         * Created when the holder class is first used, giving one shared instance without locking.
         */
        public static final ViewModelKeySetProvider INSTANCE = new ViewModelKeySetProvider();

        public static ViewModelKeySetProvider getInstance() {
            return INSTANCE;
        }
    }
}
