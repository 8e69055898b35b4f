package com.microblink.core.api;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.SearchByAudienceUser;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Interface used with Retrofit, to define API.
 * Used for audience search API calls.
 */
public interface AudienceSearchApi {
    /**
     * Perform search by audience request
     *
     * @param url       url to send request on
     * @param userId    current user id
     * @param latitude  current location latitude
     * @param longitude current location longitude
     * @return server response
     */
    @GET
    @NonNull
    Call<SearchByAudienceUser> searchByAudience(
            @Url @NonNull String url,
            @Query("user_id") @Nullable String userId,
            @Query("latitude") @Nullable Double latitude,
            @Query("longitude") @Nullable Double longitude
    );

    /**
     * Perform post form request. Form is sent as part of request body. Returns raw server response, without preprocessing.
     *
     * @param url    url endpoint to send form to
     * @param form   fields in a form
     * @return server response body as a string
     */
    @FormUrlEncoded
    @POST
    @NonNull
    Call<String> postForm(@Url @NonNull String url, @FieldMap @NonNull Map<String, String> form);

    /**
     * Perform post form request. Form is sent as part of request body. Returns raw server response, without preprocessing.
     *
     * @param url             url endpoint to send form to
     * @param form            fields in a form
     * @param promotionsSlugs promotion slugs sent with the form
     * @return server response body as a string
     */
    @FormUrlEncoded
    @POST
    @NonNull
    Call<String> postFormWithPromotions(@Url @NonNull String url, @FieldMap @NonNull Map<String, String> form,
                                        @Field("promotion_slugs[]") @Nullable List<String> promotionsSlugs);
}
