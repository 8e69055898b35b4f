/*
 * Turns an ABN lookup response into a MerchantDetection. The response is serialized to JSON with
 * the shared Gson instance, and that JSON is passed with the OCR lines given at construction to
 * Sdk.abnLookup. A detection that carries a merchant result has that result's source set to "ABN".
 * Empty JSON, a null detection or any exception gives null, and exceptions are logged. The static
 * block loads the native library when the class initializes.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;
import com.microblink.internal.services.abn.ABNResponse;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.util.List;

@Instrumented
public
class ABNResultMapper implements MerchantDetectionMapper<ABNResponse> {

    @NonNull
    private final Sdk sdk;

    /**
     * OCR text lines passed unchanged to the native lookup, and also printed by toString.
     */
    @NonNull
    private final List<String> rawResults;

    public ABNResultMapper(
            @NonNull Sdk sdk,
            @NonNull List<String> ocrResults) {
        this.sdk = sdk;
        this.rawResults = ocrResults;
    }

    @Override
    public
    @NonNull
    String toString() {
        return "ABNResultMapper{" +
                "rawResults=" + rawResults +
                '}';
    }

    @Override
    public @Nullable MerchantDetection transform(@NonNull ABNResponse response) {
        try {
            Gson gson = SerializationUtils.gson;
            String abnJson = gson.toJson(response);
            if (StringUtils.isNullOrEmpty(abnJson)) {
                return null;
            }

            MerchantDetection merchantDetection = sdk.abnLookup(abnJson, rawResults);

            // The Sdk may return null, or a detection with no merchantResult. Both are returned as
            // they are, and only the source tag depends on a result being present.
            MerchantResult merchantResult = merchantDetection != null ? merchantDetection.merchantResult : null;
            if (merchantResult != null) {
                merchantResult.source = "ABN";
            }
            return merchantDetection;
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

}
