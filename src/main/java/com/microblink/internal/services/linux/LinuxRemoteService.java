/*
 * Retrofit interface that sends one multipart POST to a caller-supplied URL, carrying a compressed
 * image part and eight named text parts, and returns the response body as a String.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface LinuxRemoteService {
    @Multipart
    @POST
    @NonNull
    Call<String> recognize(@Url @NonNull String url,
                           @Part @NonNull MultipartBody.Part compressedImage,
                           @Part("blink_receipt_id") @NonNull RequestBody blinkReceiptId,
                           @Part("frame_idx") @NonNull RequestBody frameIdentifier,
                           @Part("sdk_version") @NonNull RequestBody sdkVersion,
                           @Part("token") @NonNull RequestBody token,
                           @Part("country") @NonNull RequestBody country,
                           @Part("bundle_id") @NonNull RequestBody bundleId,
                           @Part("gvonly") @NonNull RequestBody gvonly,
                           @Part("banner_id") @NonNull RequestBody bannerId);
}
