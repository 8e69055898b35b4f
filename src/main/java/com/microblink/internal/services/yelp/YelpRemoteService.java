/*
 * Retrofit declaration of the phone search GET request, with auth header and phone query.
 */
package com.microblink.internal.services.yelp;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface YelpRemoteService {

    /**
     * The full endpoint comes from url. Retrofit leaves out a null token header or null phone
     * parameter, and encoded = true sends the phone as given, so its leading "+" is not
     * percent-encoded.
     */
    @GET
    @NonNull
    Call<YelpBusinessLookupResponse> lookUpStore(@Url @NonNull String url,
                                                 @Header("Authorization") @Nullable String token,
                                                 @Query(value = "phone", encoded = true)
                                                 @Nullable String phoneNumber);
}
