/*
 * Two Retrofit GETs on one lookup path, differing only in whether the store is matched by phone
 * number or by store number. Both narrow the match by banner id.
 */
package com.microblink.internal.services.store;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoreRemoteService {
    /**
     * The leading slash makes the path absolute from the base URL's host, dropping any path
     * segment in the base URL.
     */
    @GET("/api/stores/lookup")
    Call<StoreLookUpResponse> lookUpStoreByPhoneNumber(@Query("store[store_phone_number]") String storePhoneNumber, @Query("store[banner_id]") int bannerId);

    @GET("/api/stores/lookup")
    Call<StoreLookUpResponse> lookupStoreByStoreNumber(@Query("store[store_number]") String storeNumber, @Query("store[banner_id]") int bannerId);
}
