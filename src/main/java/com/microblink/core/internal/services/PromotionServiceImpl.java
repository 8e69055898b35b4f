/*
 * Implements the promotion calls with synchronous Retrofit requests through an `AudienceSearchApi`
 * from `ServiceGenerator`, so callers must stay off the main thread. `promotions` sends a
 * `PromotionQuery`'s form fields and slugs and returns a `Promotions` object carrying status,
 * fields, id, raw body and duration. `debug` serializes a finished request and its response and
 * posts them as a log entry. `search` returns the parsed audience result. Exceptions are logged:
 * `promotions` and `search` then return null, and `debug` returns the exception text.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.core.LatLng;
import com.microblink.core.Timberland;
import com.microblink.core.api.AudienceSearchApi;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.SurveyResponseMapper;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

@Instrumented
public final class PromotionServiceImpl implements PromotionService {

    public SurveyResponseMapper mapper;

    public PromotionServiceImpl() {
        mapper = new SurveyResponseMapper();
    }

    @NonNull
    @Override
    public String debug(int statusCode, @Nullable Map<String, String> request, @NonNull Promotions promotions, @Nullable String blinkReceiptId, long duration) {
        try {
            // form parameters
            Map<String, String> parameters = new LinkedHashMap<>();

            // `debugger`, `source`, `status_code` and `duration` are always sent, so every log
            // entry can be matched to its outcome.
            parameters.put("debugger", String.valueOf(true));
            parameters.put("source", "android");

            if (!StringUtils.isNullOrEmpty(blinkReceiptId)) {
                parameters.put("blink_receipt_id", blinkReceiptId);
            }

            parameters.put("status_code", String.valueOf(statusCode));
            parameters.put("duration", String.valueOf(duration));

            // validation request
            String requestValidationBody = null;
            // A null or empty request map is not serialized; the placeholder text below is sent
            // instead, so the `request` field is never blank.
            if (!CollectionUtils.isNullOrEmpty(request)) {
                Gson gson = SerializationUtils.gson;
                requestValidationBody = !(gson instanceof Gson) ? gson.toJson(request) : GsonInstrumentation.toJson(gson, request);
            }

            requestValidationBody = StringUtils.isNullOrEmpty(requestValidationBody) ? "no requests found!" : requestValidationBody;
            parameters.put("request", requestValidationBody);

            // validation response
            String responseValidationBody = promotions.raw();
            responseValidationBody = StringUtils.isNullOrEmpty(responseValidationBody) ? "no response found!" : responseValidationBody;
            parameters.put("response", responseValidationBody);

            // call
            AudienceSearchApi api = ServiceGenerator.getInstance().createService(AudienceSearchApi.class);
            final Call<String> call = api.postForm("https://licensing.vendor.example/api/debugs/pvp_logs", parameters);
            final Response<String> executed = call.execute();

            String message;
            // Callers get a human-readable status rather than a boolean: a fixed success text, or
            // the server's error message.
            if (executed.isSuccessful()) {
                message = "promotion logs successful!";
            } else {
                message = ServiceGenerator.getInstance().errorMessage(executed.errorBody());
            }
            return message;
        } catch (Exception ex) {
            Timberland.e(ex);
            return ex.toString();
        }
    }

    @androidx.annotation.WorkerThread
    @Nullable
    @Override
    public Promotions promotions(@NonNull String id, @NonNull PromotionQuery query) {
        try {
            // form parameters
            Map<String, String> parameters = query.parameters();

            // call service
            AudienceSearchApi api = ServiceGenerator.getInstance().createService(AudienceSearchApi.class);
            // Slugs travel as a separate argument rather than as entries in the form map built by
            // `query.parameters()`.
            final Call<String> call = api.postFormWithPromotions("https://pvp-api.vendor.example/api/v2/promotions/validate_receipt", parameters, query.slugs());
            final Response<String> executed = call.execute();

            int code = executed.code();
            long duration = ServiceGenerator.getInstance().duration(executed.raw());

            if (executed.isSuccessful()) {
                String raw = executed.body();
                // An empty 2xx body becomes a `Promotions` object holding the error-body message
                // and a fixed `raw` note instead of parsed data.
                if (StringUtils.isNullOrEmpty(raw)) {
                    String message = ServiceGenerator.getInstance().errorMessage(executed.errorBody());
                    return new Promotions().code(code).id(id).fields(parameters).message(message).raw("unable to decode raw body").duration(duration);
                }

                Gson gson = SerializationUtils.gson;
                Promotions response = !(gson instanceof Gson)
                        ? gson.fromJson(raw, Promotions.class)
                        : GsonInstrumentation.fromJson(gson, raw, Promotions.class);
                // The parsed object is enriched in place with status code, id, raw body, sent
                // fields and duration before being returned.
                return response.code(code).id(id).raw(raw).fields(parameters).duration(duration);
            } else {
                String message = ServiceGenerator.getInstance().errorMessage(executed.errorBody());
                // HTTP errors still return a non-null `Promotions` with code, fields, id, duration
                // and message, but no raw body.
                return new Promotions().code(code).fields(parameters).id(id).duration(duration).message(message);
            }
        } catch (Exception ex) {
            Timberland.e(ex);
            // Null is returned only when an exception occurs, so callers can tell a thrown failure
            // apart from an HTTP error result.
            return null;
        }
    }

    @androidx.annotation.WorkerThread
    @Nullable
    @Override
    public SearchByAudienceUser search(@Nullable String clientUserId, @Nullable LatLng location) {
        try {
            // optional latitude & longitude
            Double latitude = null;
            Double longitude = null;
            // Without a location, latitude and longitude are both passed as null.
            if (location != null) {
                latitude = location.latitude;
                longitude = location.longitude;
            }

            // call
            AudienceSearchApi api = ServiceGenerator.getInstance().createService(AudienceSearchApi.class);
            final Call<SearchByAudienceUser> call = api.searchByAudience("https://pvp-api.vendor.example/api/v2/promotions/search_by_audience_user", clientUserId, latitude, longitude);
            final Response<SearchByAudienceUser> executed = call.execute();

            if (executed.isSuccessful()) {
                return executed.body();
            }

            // A non-2xx reply is logged with its error-body message and then falls through to the
            // final null return.
            String message = ServiceGenerator.getInstance().errorMessage(executed.errorBody());
            Timberland.e(message);
        } catch (Exception ex) {
            Timberland.e(ex);
        }

        return null;
    }
}
