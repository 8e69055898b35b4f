/*
 * Retrofit call that posts form-encoded fields to a caller-given URL and parses the reply as a
 * list of Mailbox objects; MailboxServiceImpl supplies both the URL and the fields.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.Mailbox;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ScrapeRemoteService {

    @NonNull
    @POST
    @FormUrlEncoded
    Call<List<Mailbox>> scrape(@Url @NonNull String url, @FieldMap @NonNull Map<String, String> fields);

}
