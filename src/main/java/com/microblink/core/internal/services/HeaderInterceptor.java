/*
 * Adds authentication and content headers to each outgoing OkHttp request, using the access token
 * that AccessTokenManager reports as current. The token lookup, its error logging and the request
 * rebuild each sit in a separate try block, so a failure in one step can't stop the later ones.
 * Every path ends in chain.proceed.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.AccessToken;
import com.microblink.core.AccessTokenManager;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that adds the headers that have to be attached to each endpoint. This interceptor makes usage
 * of the AccessTokenManager to get the currently logged in users api token.
 */
@SuppressWarnings("WeakerAccess")
@Instrumented
public final class HeaderInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();

        AccessToken accessToken = null;
        try {
            // The manager is fetched on every request with the SDK application context, so the
            // token read here is whichever one is current when this request passes through.
            AccessTokenManager accessTokenManager = AccessTokenManager.getInstance(BlinkReceiptCoreSdk.applicationContext());
            accessToken = accessTokenManager.currentAccessToken();
        } catch (Exception error) {
            // Failures are only logged; the request goes on without the auth headers.
            try {
                // The url is turned into a string only when it is non-null, so the logged record
                // can carry it; the nested try keeps a serialization failure inside the
                // interceptor.
                @SuppressWarnings("ConstantConditions") String url = originalRequest.url() == null ? null : originalRequest.url().toString();
                ThrowableResponse response = new ThrowableResponse(error.toString(), url);
                Timberland.e(GsonInstrumentation.toJson(SerializationUtils.gson, response));
            } catch (Exception exception) {
                Timberland.e(exception);
            }
        }

        if (accessToken != null) {
            Headers.Builder builder = originalRequest.headers().newBuilder();
            // Headers.Builder.add appends rather than replaces, so a request that already carries
            // one of these header names ends up with both values.
            builder.add("Api-Token", accessToken.token());
            builder.add("uid", String.valueOf(accessToken.uid()));
            builder.add("Content-Type", "application/json");
            builder.add("Accept", "application/vnd.example+json;version=1");

            try {
                // If this rebuild throws, originalRequest keeps its earlier value and is sent
                // without the new headers.
                originalRequest = OkHttp3Instrumentation.build(originalRequest.newBuilder().headers(builder.build()));
            } catch (Exception error) {
                Timberland.e(error);
            }
        }

        return chain.proceed(originalRequest);
    }
}
