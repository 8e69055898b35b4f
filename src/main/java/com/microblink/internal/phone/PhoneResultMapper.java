/*
 * Turns a store lookup response into a merchant detection. It serialises the response to JSON and
 * passes it, with the request's city, state and raw result texts, to Sdk.phoneResults. The static
 * block loads the native library once, when the class is first initialised. A detected merchant is
 * tagged with the source PHONE, and any exception is logged and yields null.
 */
package com.microblink.internal.phone;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.MerchantDetectionMapper;
import com.microblink.internal.merchant.MerchantResult;
import com.microblink.internal.services.lookup.StoreLookupRequest;
import com.microblink.internal.services.store.StoreLookUpResponse;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.util.ArrayList;

@Instrumented
public class PhoneResultMapper implements MerchantDetectionMapper<StoreLookUpResponse> {

    @NonNull
    private final Sdk sdk;

    @NonNull
    private final StoreLookupRequest request;

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    public PhoneResultMapper(@NonNull Sdk sdk, @NonNull StoreLookupRequest request) {
        this.sdk = sdk;
        this.request = request;
    }

    @NonNull
    @Override
    public String toString() {
        return "PhoneResultMapper{" +
                "request=" + request +
                '}';
    }

    @Nullable
    @Override
    public MerchantDetection transform(@NonNull StoreLookUpResponse source) {
        try {
            // Goes through the New Relic Gson instrumentation when the shared serializer is a Gson
            // instance; otherwise it calls toJson directly.
            final String json = SerializationUtils.gson instanceof Gson
                    ? GsonInstrumentation.toJson(SerializationUtils.gson, source)
                    : SerializationUtils.gson.toJson(source);

            if (!StringUtils.isNullOrEmpty(json)) {
                // Missing city, state or raw results become an empty string or an empty list, so
                // the Sdk call gets non-null arguments.
                final String city = !StringUtils.isNullOrEmpty(request.city()) ? request.city() : "";
                final String state = !StringUtils.isNullOrEmpty(request.state()) ? request.state() : "";
                final ArrayList<String> rawTexts = !CollectionUtils.isNullOrEmpty(request.rawResults()) ? request.rawResults() : CollectionUtils.newArrayList(new String[0]);

                final MerchantDetection detected = sdk.phoneResults(json, rawTexts, city, state);

                // mark as merchant detection as phone source
                final MerchantResult detectedMerchant = detected != null ? detected.merchantResult : null;
                if (detectedMerchant != null) {
                    detectedMerchant.source = "PHONE";
                }

                // A null detection from the Sdk is returned unchanged; only an empty or null JSON
                // string reaches the final return null without an exception.
                return detected;
            }
        } catch (Exception e) {
            Timberland.e(e);
        }

        return null;
    }
}
