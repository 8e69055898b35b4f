/*
 * Takes the scan type delivered by a successful task and passes a non-null value to
 * BlinkReceiptSdk.scanType, then logs the choice; any exception from that call is logged and not
 * rethrown.
 */
package com.microblink;

import com.google.android.gms.tasks.OnSuccessListener;
import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

final class ScanTypeOnSuccess
        implements OnSuccessListener<ScanType> {

    public ScanTypeOnSuccess() {
    }

    @Override
    public void onSuccess(@Nullable ScanType scanType) {
        // A null result leaves the current scan type as it was.
        if (scanType != null) {
            try {
                BlinkReceiptSdk.scanType(scanType);
                Timberland.d("selected scan type " + scanType);
            } catch (Exception exception) {
                Timberland.e(exception);
            }
        }
    }
}
