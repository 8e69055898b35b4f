/*
 * Retrofit declarations for the Graph profile, message search and next-page requests; each takes
 * the complete Authorization header value, not a bare token.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GraphRemoteService {

    @GET("v1.0/me")
    @Nullable
    Call<GraphUser> me(@Header("Authorization") @NonNull String token);

    @GET("v1.0/me/messages")
    @Nullable
    Call<GraphMessages> messages(@Header("Authorization") @NonNull String token, @Query("$search") @NonNull String subject);

    @GET
    @Nullable
    Call<GraphMessages> nextPage(@Url @NonNull String nextLink, @Header("Authorization") @NonNull String token);

}
