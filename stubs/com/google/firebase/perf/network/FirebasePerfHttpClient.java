/*
 * Stand-in for Firebase Performance's FirebasePerfHttpClient (firebase-perf is served only by
 * Google's own repository, not by the registries this build uses). It runs the request unchanged;
 * no performance trace is recorded.
 */
package com.google.firebase.perf.network;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public final class FirebasePerfHttpClient {
    private FirebasePerfHttpClient() {
    }

    public static HttpResponse execute(AndroidHttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
