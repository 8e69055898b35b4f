package com.melmetro.app.video.viewModel;

import androidx.lifecycle.m1_2;

import ap.e_2;

import cp.f_2;

import yo.h_2;
import yo.i_2;

@pp.a_2(
        topLevelClass = VideoControlViewModel.class
)
public final class VideoControlViewModelModule {

    @h_2
    @e_2(cp.b_2.class)
    public static final class ViewModelKeyProvider {

        @fq.e_2
        @i_2
        @dagger.hilt.android.internal.lifecycle.e_2.a_2
        public static String provideViewModelKey() {
            // The key must equal the class name used in the binding module's map key so the two
            // entries pair up.
            return "com.melmetro.app.video.viewModel.VideoControlViewModel";
        }
    }

    @h_2
    @e_2(f_2.class)
    public abstract static class ViewModelBindingModule {

        /**
         * Binds the view model into the map under its fully qualified class name.
         */
        @fq.d_2
        @fq.h_2("com.melmetro.app.video.viewModel.VideoControlViewModel")
        @yo.a_2
        @dagger.hilt.android.internal.lifecycle.e_2
        public abstract m1_2 bindViewModel(VideoControlViewModel vm);
    }

}
