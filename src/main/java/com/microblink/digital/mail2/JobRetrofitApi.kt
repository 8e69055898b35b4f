/*
 * Retrofit declaration of the job-creation call. Every argument is sent as a form-encoded field,
 * and nullable fields are left out of the form when null. The absolute URL bypasses the Retrofit
 * instance's base URL. The reply is wrapped in Response so callers can check the HTTP status and
 * read the error body themselves.
 */
package com.microblink.digital.mail2

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface JobRetrofitApi {

    @FormUrlEncoded
    @POST("https://scan.api.example/ereceipts/create_job")
    suspend fun createJob(
        @Field("provider") provider: String,
        @Field("email_hash") emailHash: String,
        @Field("credentials") credentials: String?,
        @Field("client_user_id") clientUserId: String?,
        @Field("override_endpoint") overrideEndpoint: String?,
        @Field("override_date") overrideDate: String?,
        @Field("eml_data") eml: String?,
        @Field("country_code") countryCode: String?,
    ): Response<JobStatus>
}
