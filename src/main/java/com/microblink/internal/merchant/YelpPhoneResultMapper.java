/*
 * Turns a Yelp business lookup response into a merchant detection. It serialises the response to
 * JSON with the shared Gson instance and passes that JSON to the SDK's yelpPhoneResults. The
 * merchant result inside the detection is then tagged with the YELP source.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;
import com.microblink.internal.services.yelp.YelpBusinessLookupResponse;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

@Instrumented
public final class YelpPhoneResultMapper implements MerchantDetectionMapper<YelpBusinessLookupResponse> {

    @NonNull
    private final Sdk sdk;

    static {
        // Loads the native library once, when the class is first initialised, before any transform
        // call.
        NativeLibraryLoader.loadNativeLibrary();
    }

    public YelpPhoneResultMapper(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    @Nullable
    @Override
    public MerchantDetection transform(@NonNull YelpBusinessLookupResponse from) {
        try {
            String json = GsonInstrumentation.toJson(SerializationUtils.gson, from);
            // A null or empty JSON string skips the SDK call and leads to a null result.
            if (!StringUtils.isNullOrEmpty(json)) {
                final MerchantDetection result = sdk.yelpPhoneResults(json);
                final MerchantResult mr = result != null ? result.merchantResult : null;
                if (mr != null) {
                    mr.source = MerchantResult.YELP;
                }
                return result;
            }
        } catch (Exception e) {
            // Any exception from serialisation or from the SDK call is logged and turned into a
            // null result.
            Timberland.e(e);
        }
        return null;
    }
}
