package com.microblink.internal.services;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit definition of a GET whose full URL is passed with each call, with the SDK version added
 * as the sdk_version query parameter.
 */
public interface ScanSettingServices {

    @GET
    @NonNull
    Call<ScanSettings> scanType(@Url @NonNull String url,
                                @Query(value = "sdk_version") @NonNull String sdkVersion);
}
