/*
 * Declares a cancelable location lookup that returns a LocationResult either directly from execute
 * or later through enqueue's listener.
 */
package com.microblink.internal.services.ip;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.OnCompleteListener;

public interface LocationLookupService extends Cancelable {

    LocationResult execute(@NonNull String country);

    void enqueue(@NonNull String url, @NonNull OnCompleteListener<LocationResult> onCompleteListener);
}
