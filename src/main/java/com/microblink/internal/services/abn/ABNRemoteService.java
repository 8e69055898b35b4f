/*
 * Retrofit GET to a caller-given full URL, adding abn and guid query parameters and returning the
 * raw body as a String.
 */
package com.microblink.internal.services.abn;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ABNRemoteService {

  @GET
  Call<String> fetchBusiness(@Url String url, @Query("abn") String abn, @Query("guid") String guid);
}
