/*
 * Retrofit declaration of one form-encoded POST that sends a flat map of string fields and returns
 * the raw response body as a string.
 */
package com.microblink.internal.services.logs;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoggingRemoteService {

    @FormUrlEncoded
    @POST("https://licensing.vendor.example/api/debugs/prod_intel_logs")
    @NonNull
    Call<String> log(@FieldMap @NonNull Map<String, String> params);

}
