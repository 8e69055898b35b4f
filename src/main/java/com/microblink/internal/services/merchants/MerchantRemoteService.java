package com.microblink.internal.services.merchants;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HEAD;

/**
 * Remote endpoint of the merchant list.
 */
interface MerchantRemoteService {

    @HEAD("api/merchants/csv")
    Call<Void> head();

    @GET("api/merchants/csv")
    Call<String> merchants();
}
