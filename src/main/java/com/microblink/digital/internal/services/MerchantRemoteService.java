/*
 * Retrofit call that fetches a JSON list of merchants from a URL the caller supplies in full.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface MerchantRemoteService {

    @GET
    @NonNull
    Call<List<MerchantInfo>> merchants(@Url @NonNull String resourceUrl);

}
