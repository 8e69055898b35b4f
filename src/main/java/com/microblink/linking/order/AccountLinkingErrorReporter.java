/*
 * Sends one account-linking error report as a form-encoded POST through LinkingErrorService and
 * turns every outcome into a string instead of throwing.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.annotation.Nullable;
import retrofit2.Response;

@Deprecated
public class AccountLinkingErrorReporter {
    @NonNull
    public String reportAccountLinkingError(int bannerId,
                                            @Nullable String errorMessage,
                                            int errorType,
                                            @Nullable String html,
                                            int pageNumber,
                                            @NonNull String sdkVersion) {
        // Runs synchronously through Retrofit's execute, so the calling thread blocks until the
        // response arrives; any Exception, network failures included, is logged and its toString
        // is returned.
        try {
            // The LinkedHashMap keeps the fields in insertion order, and null or empty text values
            // are sent as "" so every key is always present.
            Map<String, String> options = new LinkedHashMap<>();
            options.put("banner_id", String.valueOf(bannerId));
            options.put("error_message", StringUtils.isNullOrEmpty(errorMessage) ? "" : errorMessage);
            options.put("error_type", String.valueOf(errorType));
            options.put("html", StringUtils.isNullOrEmpty(html) ? "" : html);
            options.put("page_number", String.valueOf(pageNumber));
            options.put("sdk_version", StringUtils.isNullOrEmpty(sdkVersion) ? "" : sdkVersion);
            Response<String> response = ServiceGenerator.getInstance().createService(LinkingErrorService.class)
                    .postLinkingErrors("https://licensing.example/api/retailers/account_linking_errors", options)
                    .execute();
            if (response.isSuccessful()) {
                return "promotion logs successful!";
            } else {
                // A non-2xx response returns whatever message ServiceGenerator extracts from the
                // error body, so callers can tell success only by comparing against the fixed
                // success text.
                return ServiceGenerator.getInstance().errorMessage(response.errorBody());
            }
        } catch (Exception e) {
            Timberland.e(e);
            return e.toString();
        }
    }
}
