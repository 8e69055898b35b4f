/*
 * Retrofit interface with three GET requests to the places service. Each takes the full endpoint
 * as an @Url argument, which replaces the base URL, and sends the API key and search terms as
 * query parameters.
 */
package com.microblink.internal.services.google;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface GoogleRemoteService {

    /**
     * The options map carries the optional location and radius entries built by
     * GoogleServiceUtils.createQueryMap.
     */
    @GET
    Call<GoogleLookupResponse> lookUpStore(@Url String hostAPI,
                                           @Query("query") String keyword,
                                           @Query("key") String apiKey,
                                           @QueryMap Map<String, String> options);

    @GET
    Call<NearbySearchResults> lookupByLocation(@Url String hostApi,
                                               @Query("key") String apiKey,
                                               @Query("location") String location,
                                               @Query("radius") Integer radius,
                                               @QueryMap Map<String, String> options);

    /**
     * Used by GooglePlacesServiceImpl, with the place ID sent under the "placeid" parameter name.
     */
    @GET
    Call<GooglePlaceResponse> lookupByPlaceId(@Url String hostApi, @Query("key") String apiKey, @Query("placeid") String placeId);
}
