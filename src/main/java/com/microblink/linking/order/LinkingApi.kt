/*
 * Declares the Retrofit endpoints used for account linking: two GETs that return raw text bodies,
 * and three form-encoded POSTs that each return the response body as a String. Endpoints given
 * absolute URLs ignore the service's base URL, while the relative paths resolve against it. All
 * are suspend functions, so callers must invoke them from a coroutine.
 */
package com.microblink.linking.order

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface LinkingApi {

    @GET("https://cdn.example/retailers.alp")
    suspend fun fetchRetailers(): String

    /**
     * Retrofit substitutes the name into the path and URL-encodes it.
     */
    @GET("https://cdn.example/{name}")
    suspend fun fetchSdkResource(@Path("name") name: String): String

    @FormUrlEncoded
    @POST("https://logs.example/api/debugs/prod_intel_logs")
    suspend fun postDebugLogs(@FieldMap parameters: Map<String, String>): String

    @FormUrlEncoded
    @POST("api/e_receipts")
    suspend fun postEReceipts(@FieldMap data: Map<String,String>) : String

    /**
     * Retrofit leaves any field whose value is null out of the form, so null ids, types or page
     * numbers are not sent.
     */
    @FormUrlEncoded
    @POST("api/retailers/account_linking_errors")
    suspend fun postAccountLinkingError(@Field("banner_id") retailerId: Int?,
                                    @Field("error_message") message: String,
                                    @Field("error_type") type: Int?,
                                    @Field("html") html: String,
                                    @Field("url") url: String,
                                    @Field("page_number") pageNumber: Int?,
                                    @Field("sdk_version") sdkVersion: String,
                                    @Field("session_id") uuid: String?): String
}
