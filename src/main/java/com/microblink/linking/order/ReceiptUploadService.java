/*
 * Retrofit declaration for a form-encoded POST to the relative path api/e_receipts, resolved
 * against the service's base URL, with each map entry sent as one field.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@Deprecated
public interface ReceiptUploadService {
    @FormUrlEncoded
    @POST("api/e_receipts")
    @NonNull
    Call<String> uploadEReceipts(@FieldMap @NonNull Map<String, String> parameters);
}
