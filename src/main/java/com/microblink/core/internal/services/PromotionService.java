package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.LatLng;

import annotations.Nullable2;

import java.util.Map;

public interface PromotionService {

    /**
     * Returns null when the call throws; HTTP errors still return a Promotions with the code and
     * message.
     */
    @Nullable2
    Promotions promotions(@NonNull String license, @NonNull PromotionQuery query);

    @Nullable2
    SearchByAudienceUser search(@Nullable2 String clientUserId, @Nullable2 LatLng location);

    // posts a validation's request and response to the debug log endpoint
    @NonNull
    String debug(int statusCode, @Nullable2 Map<String, String> request, @NonNull Promotions promotions, @Nullable2 String blinkReceiptId, long duration);
}
