/*
 * OkHttp interceptor that stops a request from reaching the network when the SDK reports it is
 * offline or the app lacks the INTERNET permission. In that case it returns a built reply with
 * code 400, whose JSON body is a serialized NetworkOffline. Otherwise the request goes on
 * unchanged down the chain. An exception thrown while checking or building that reply is logged
 * and becomes a 500 reply with no body, whose message is the exception's text.
 */
package com.microblink.core.internal.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;

import androidx.core.content.ContextCompat;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Interceptor that check if we have internet permission and if network is available
 * before executing request. If either is false, skip execution with specific error response code.
 */
@Instrumented
public final class OfflineInterceptor implements Interceptor {

  /**
   * A null context counts as missing permission, so the permission query only ever runs on a real
   * context.
   */
  public final boolean hasInternetPermission(@NonNull Context context) {
    return context != null &&
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.INTERNET
        ) == PackageManager.PERMISSION_GRANTED;
  }

  @NonNull
  @Override public Response intercept(@NonNull Chain chain) throws IOException {
    try {
      // Offline is checked first, so the permission lookup is skipped whenever the SDK already
      // reports it is offline.
      if (BlinkReceiptCoreSdk.networkOffline()
          || !hasInternetPermission(BlinkReceiptCoreSdk.applicationContext()))
      {
        Gson gson = SerializationUtils.gson;
        NetworkOffline networkOffline = new NetworkOffline();
        final String json;
        if (gson instanceof com.google.gson.Gson == false) {
          json = gson.toJson(networkOffline);

        } else {
          // Goes through the New Relic wrapper so the serialization is recorded by its
          // instrumentation.
          json = GsonInstrumentation.toJson(gson, networkOffline);
        }
        // The reply is bound to the original request, so callers reading response.request() see
        // what they sent, together with code 400 and the offline JSON.
        return OkHttp3Instrumentation.body(new Response.Builder(), ResponseBody.create(MediaType.parse("application/json"), json)).request(chain.request())
            .protocol(Protocol.HTTP_1_1)
            .message("OK")
            .code(400)
            .build();
      }
    } catch (Exception e) {
      Timberland.e(e);
      // No body is set on this reply, so callers that read it must handle a missing body.
      return new Response.Builder().request(chain.request())
          .protocol(Protocol.HTTP_1_1)
          .message(e.toString())
          .code(500)
          .build();
    }

    // This sits outside the try, so an IOException from the real call reaches the caller instead
    // of being turned into a 500.
    return chain.proceed(chain.request());
  }
}
