package com.microblink.internal.services.productmerchant;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface ProductMerchantRemoteService {

    @POST("api/products/merchant")
    Call<ProductMerchantLookupResponse> lookup(@Body List<String> productDescriptions);
}
