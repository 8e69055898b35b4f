package com.melmetro.receipts.capture;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Binds the view model into the Hilt map and registers its key so the activity's view model
 * factory can find it.
 */
@pp.a_2(topLevelClass = ReceiptsCaptureViewModel.class)
public final class ReceiptsCaptureModule {

    @yo.h_2
    @ap.e_2({cp.f_2.class})
    public static abstract class ReceiptsCaptureViewModelBinds {

        @fq.h_2("com.melmetro.receipts.capture.ReceiptsCaptureViewModel")
        @fq.d_2
        @HiltViewModelMap
        @yo.a_2
        public abstract ViewModel bindViewModel(ReceiptsCaptureViewModel receiptsCaptureViewModel);
    }

    @yo.h_2
    @ap.e_2({cp.b_2.class})
    public static final class ReceiptsCaptureViewModelKey {

        // Map key under which the view model is bound
        @fq.e_2
        @yo.i_2
        @HiltViewModelMap.KeySet
        public static String keyName() {
            // Has to match the key on bindViewModel exactly, or the view model can't be looked up.
            return "com.melmetro.receipts.capture.ReceiptsCaptureViewModel";
        }
    }
}
