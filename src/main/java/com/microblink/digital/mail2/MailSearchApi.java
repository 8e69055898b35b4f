/*
 * Retrofit declaration of a form-encoded POST to a caller-supplied URL. It sends the given field
 * map plus one repeated senders[] field per list entry, and the response is parsed into
 * MailMessages.
 */
package com.microblink.digital.mail2;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** @exclude */
public interface MailSearchApi {

    @POST
    @FormUrlEncoded
    @NonNull Call<MailMessages> searchMessages(@Url @NonNull String url, @FieldMap @NonNull Map<String, String> params, @Field("senders[]") @NonNull List<String> senders);
}
