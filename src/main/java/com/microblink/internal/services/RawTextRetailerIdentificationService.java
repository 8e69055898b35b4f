package com.microblink.internal.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit definition that POSTs the request as the JSON body to the retailer identification
 * search path.
 */
public interface RawTextRetailerIdentificationService {

    @POST("/api/retailer_identifications/search_v2")
    Call<RawTextRetailer> identifyRetailer(@Body RawTextRetailerIdentificationRequest request);
}
