/*
 * Declares two Retrofit calls that take the location at call time via @Url: a HEAD for headers
 * only, hence Call<Void>, and a GET for the raw body.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Url;

public interface ScriptRemoteService {

    @SuppressWarnings("SameParameterValue")
    @HEAD @NonNull Call<Void> lastModified(@Url @NonNull String location);
    @GET @NonNull Call<ResponseBody> script(@Url @NonNull String location);
}
