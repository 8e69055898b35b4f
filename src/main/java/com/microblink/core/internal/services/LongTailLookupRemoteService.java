/*
 * Retrofit GET interface: the @Url argument gives the full request address and each map entry
 * becomes a query parameter.
 */
package com.microblink.core.internal.services;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

interface LongTailLookupRemoteService {

    @GET
    Call<LongTailMerchantResponse> merchant(@Url String url, @QueryMap Map<String, String> body);
}
