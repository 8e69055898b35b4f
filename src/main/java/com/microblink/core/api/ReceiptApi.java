package com.microblink.core.api;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.PelmeDor;
import com.microblink.core.internal.services.ReceiptInfo;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Used to make e-receipt requests
 */
public interface ReceiptApi {
    /**
     * Fetch aggregated data based on query parameters
     *
     * @param queryParams receipt query parameters
     * @return server response
     */
    @GET("api/e_receipts/aggregated_data")
    @NonNull
    Call<List<PelmeDor>> fetchAggregatedData(@QueryMap @NonNull final Map<String, String> queryParams);

    /**
     * Fetch receipt info for given url
     *
     * @param url url endpoint to fetch receipt at
     * @return server response
     */
    @GET
    @NonNull
    Call<ReceiptInfo> fetchReceiptInfo(@Url @NonNull final String url);

    /**
     * Fetch raw body for given url
     *
     * @param url url endpoint to fetch
     * @return server response
     */
    @GET
    @NonNull
    Call<ResponseBody> fetchRaw(@Url @NonNull final String url);
}
