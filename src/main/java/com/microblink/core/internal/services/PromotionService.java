/*
 * Blocking promotion calls: validate a receipt query, search by user and location, and post a
 * debug log. The first two may return null.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.LatLng;

import androidx.annotation.Nullable;

import java.util.Map;

public interface PromotionService {

    @Nullable
    Promotions promotions(@NonNull String license, @NonNull PromotionQuery query);

    @Nullable
    SearchByAudienceUser search(@Nullable String clientUserId, @Nullable LatLng location);

    // posts a validation's request and response to the debug log endpoint
    @NonNull
    String debug(int statusCode, @Nullable Map<String, String> request, @NonNull Promotions promotions, @Nullable String blinkReceiptId, long duration);
}
