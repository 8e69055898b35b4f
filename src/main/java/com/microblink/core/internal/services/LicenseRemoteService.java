/*
 * Retrofit interface whose create method returns an unsent POST Call that carries the License as
 * its serialized body and has fixed Accept and Content-Type headers; LicenseServiceImpl executes
 * it.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.License;
import com.microblink.core.internal.LicenseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Used for checking the license.
 */
public interface LicenseRemoteService {

    @POST("/api/licensees")
    @Headers({
            "Accept: application/vnd.example+json;version=1",
            "Content-Type: application/json"
    })
    @NonNull
    Call<LicenseResponse> create(@Body @NonNull License body);
}
