/*
 * Retrofit declarations for three receipt calls: a form-encoded duplicate search, a multipart
 * image upload to a URL the caller supplies, and a form-encoded summary post. Each method returns
 * an unexecuted Call, so the caller decides whether to run it synchronously or enqueue it, as
 * SummaryServiceImpl does for the summary.
 */
package com.microblink.internal.services.receipt;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.internal.services.duplicates.DuplicateSearchResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ReceiptRemoteService {

    /**
     * Each map entry becomes one form field of the request, and the reply is converted to
     * DuplicateSearchResponse.
     */
    @NonNull
    @POST("api/receipts/duplicate_search_v2")
    @FormUrlEncoded
    Call<DuplicateSearchResponse> duplicateSearch(@NonNull @FieldMap final Map<String, String> receipt);

    @NonNull
    @Multipart
    @POST
    Call<String> images(
            @Url @NonNull String url,
            @Part @NonNull final MultipartBody.Part imageUploadRequest,
            @Part("receipt_images[index]") @NonNull final RequestBody index,
            @Part("receipt_images[confidence]") @NonNull final RequestBody confidence,
            @Part("receipt_images[blink_receipt_id]") @NonNull final RequestBody blinkReceiptId,
            @Part("receipt_images[blur_score]") @NonNull final RequestBody blurScore,
            @Part("receipt_images[is_blurry]") @NonNull final RequestBody isBlurry,
            @Part("receipt_images[not_receipt]") @NonNull final RequestBody notReceipt,
            @Part("receipt_images[is_screen]") final RequestBody isScreen
    );

    @NonNull
    @POST("api/receipts")
    @FormUrlEncoded
    Call<String> summary(@NonNull @FieldMap final Map<String, String> summary, @Nullable @Field("promotion_ids[]")
                        final List<String> promotionIds);
}
