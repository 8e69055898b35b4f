/*
 * Retrofit interface that sends a GET to the full URL passed in and appends key as the query
 * parameter named key.
 */
package com.microblink.internal.services.ip;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LocationRemoteService {
    @GET
    @NonNull
    Call<LocationResult> locationLookup(@Url @NonNull String url, @Query("key") String key);
}
