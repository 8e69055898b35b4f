/*
 * Fetches one place's details by place ID and key, either asynchronously through a listener or by
 * a blocking call, with cancel() inherited from Cancelable.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.OnCompleteListener;

public interface GooglePlacesService extends Cancelable {

    void enqueue(@NonNull String placeId, @NonNull String apiKey,
                 @NonNull OnCompleteListener<GooglePlaceResponse> listener);

    GooglePlaceResponse execute(@NonNull String placeId, @NonNull String apiKey);
}
