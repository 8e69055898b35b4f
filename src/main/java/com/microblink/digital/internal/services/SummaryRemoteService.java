/*
 * Retrofit call that posts form-encoded fields to the path api/e_receipts, relative to the
 * configured base URL, and returns the response as a plain string.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SummaryRemoteService {

    @NonNull
    @POST("api/e_receipts")
    @FormUrlEncoded
    Call<String> summary(@FieldMap @NonNull Map<String, String> fields);

}
