/*
 * Looks up a long tail merchant. buildQueryMap turns the request fields into query parameters, a
 * GET built with ServiceGenerator.createShortService sends them, and the parsed
 * LongTailMerchantResponse is returned. Every failure case covered here yields null, so callers
 * treat null as no result.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public final class LongTailMerchantServiceImpl implements LongTailMerchantService {

    @Nullable
    @Override
    public LongTailMerchantResponse merchant(@NonNull LongTailMerchant longTailMerchant) {
        // The map is built outside the try block, so an exception thrown here is not caught and
        // reaches the caller.
        Map<String, String> request = buildQueryMap(longTailMerchant);
        try {
            Call<LongTailMerchantResponse> call =
                    ServiceGenerator
                            .getInstance()
                            .createShortService(LongTailLookupRemoteService.class)
                            .merchant("https://licensing.example/api/merchant_detections/long_tail", request);

            Response<LongTailMerchantResponse> execute = call.execute();
            if (execute.isSuccessful()) {
                // On success the body is returned as it is and can itself be null; a non-success
                // status or an IOException falls through to null.
                return execute.body();
            }

        } catch (IOException exception) {
            Timberland.e(exception);
        }

        return null;
    }

    @NonNull
    public final Map<String, String> buildQueryMap(LongTailMerchant longTailMerchant) {
        Map<String, String> request = new HashMap<>();
        if (!StringUtils.isNullOrEmpty(longTailMerchant.merchantGuess())) {
            request.put("merchant_guess", longTailMerchant.merchantGuess());
        }
        if (!StringUtils.isNullOrEmpty(longTailMerchant.address())) {
            request.put("address", longTailMerchant.address());
        }
        if (!StringUtils.isNullOrEmpty(longTailMerchant.city())) {
            request.put("city", longTailMerchant.city());
        }
        if (!StringUtils.isNullOrEmpty(longTailMerchant.state())) {
            request.put("state", longTailMerchant.state());
        }
        if (!StringUtils.isNullOrEmpty(longTailMerchant.zipCode())) {
            request.put("zip_code", longTailMerchant.zipCode());
        }
        if (!StringUtils.isNullOrEmpty(longTailMerchant.phoneNumber())) {
            request.put("phone_number", longTailMerchant.phoneNumber());
        }
        return request;
    }
}
