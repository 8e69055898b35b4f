/*
 * Retrofit endpoints that fetch receipt images as raw response bodies, either by token on a fixed
 * host or from any absolute URL.
 */
package com.microblink.internal.services.walmart;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface WalmartRemoteService {
    @GET("https://receipts.walmart.com/receipt/image/{token}.png")
    Call<ResponseBody> walmart(@Path("token") String token);

    @GET
    Call<ResponseBody> image(@Url String url, @Query("image_url") String imageUrl);
}
