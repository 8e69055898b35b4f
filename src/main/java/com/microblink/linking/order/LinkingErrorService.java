/*
 * Retrofit declaration for a form-encoded POST whose absolute target comes from the @Url argument
 * at call time, with each map entry sent as one form field.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

@Deprecated
public interface LinkingErrorService {
    @FormUrlEncoded
    @POST
    @NonNull
    Call<String> postLinkingErrors(@Url @NonNull String url,
                                   @FieldMap @NonNull Map<String, String> options);
}
