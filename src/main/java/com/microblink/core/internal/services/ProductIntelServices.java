/*
 * Retrofit declaration of a POST to a full URL given per call, with the parameter map sent as
 * query parameters and the body read as a plain String.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ProductIntelServices {

    @POST
    @NonNull
    Call<String> execute(@Url @NonNull String url, @QueryMap @NonNull Map<String, String> parameters);

}
