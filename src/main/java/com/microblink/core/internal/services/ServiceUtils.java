/*
 * Static helpers for the service layer: header constants, a bearer-token formatter, null-tolerant
 * cancellation of Retrofit calls, response timing, error-body reading and a location string
 * builder. The list and array cancel overloads both delegate to the single-call cancel.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;

@Keep
public final class ServiceUtils {
    public static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * The ACCEPT_* and CONTENT_TYPE_HEADER strings hold a full header name and value, while
     * JSON_ENCODING_HEADER and JSON_APPLICATION_CONTENT_TYPE are bare values.
     */
    public static final String ACCEPT_ENCODING_HEADER = "Accept: application/vnd.acme+json;version=1";
    public static final String ACCEPT_TEXT_ENCODING_HEADER = "Accept:text/plain";
    public static final String CONTENT_TYPE_HEADER = "Content-Type: application/json";
    public static final String JSON_ENCODING_HEADER = "application/vnd.acme+json;version=1";
    public static final String JSON_APPLICATION_CONTENT_TYPE = "application/json";
    private static final String BEARER_HEADER_PREFIX = "Bearer %s";
    public static final MediaType MULTI_MEDIA_TYPE = MediaType.parse("multipart/form-data");

    private ServiceUtils() {
    }

    /**
     * bearer("abc") returns "Bearer abc".
     */
    @NonNull
    public static String bearer(@NonNull String token) {
        return String.format(Locale.US, BEARER_HEADER_PREFIX, token);
    }

    /**
     * A null or empty list does nothing. Null entries are skipped, and an exception while
     * iterating is logged rather than thrown.
     */
    public static void cancel(@Nullable List<Call<?>> callList) {
        try {
            if (!CollectionUtils.isNullOrEmpty(callList)) {
                for (Call<?> call : callList) {
                    if (call != null) {
                        cancel(call);
                    }
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    public static long duration(@NonNull Response response) {
        try {
            return response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        } catch (Exception e) {
            Timberland.e(e);
            return -1L;
        }
    }

    public static void cancel(@Nullable Call<?> call) {
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * Same fallback text as ServiceGenerator.errorMessage, but a read failure is returned as the
     * exception text without logging.
     */
    @NonNull
    public static String errorMessage(@Nullable ResponseBody body) {
        String responseBody = "unknown error with no error body.";
        if (body != null) {
            try {
                responseBody = body.string();
            } catch (Exception e) {
                responseBody = e.toString();
            }
        }
        return responseBody;
    }

    /**
     * A null or empty varargs array does nothing, and null entries are skipped.
     */
    public static void cancel(@Nullable Call<?>... calls) {
        try {
            if (calls != null && calls.length > 0) {
                for (Call<?> call : calls) {
                    if (call != null) {
                        cancel(call);
                    }
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * Output order differs from parameter order: ("US", "Austin", "TX", "1 Main St") gives "US,
     * TX, Austin, 1 Main St".
     */
    @NonNull
    public static String formatLocation(@NonNull String country, @NonNull String city, @NonNull String state, @NonNull String address) {
        return country + ", " + state + ", " + city + ", " + address;
    }
}
