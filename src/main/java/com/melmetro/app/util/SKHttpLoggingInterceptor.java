package com.melmetro.app.util;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs the API calls at the level chosen in the debug settings (AppPreferences.LOG_LEVELS):
 * nothing, the request and response lines, the headers too, the bodies only, or everything.
 */
public class SKHttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        JUSTBODY,
        BODY
    }

    private static final String TAG = "SKHttp";
    private static final long MAX_BODY_BYTES = 64 * 1024;

    public volatile Level level = Level.NONE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level current = level;
        if (current == Level.NONE) {
            return chain.proceed(request);
        }
        if (current != Level.JUSTBODY) {
            Log.d(TAG, "--> " + request.method() + " " + request.url());
            if (current == Level.HEADERS || current == Level.BODY) {
                Log.d(TAG, request.headers().toString());
            }
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (current != Level.JUSTBODY) {
            Log.d(TAG, "<-- " + response.code() + " " + request.url() + " ("
                    + (System.nanoTime() - start) / 1000000 + "ms)");
            if (current == Level.HEADERS || current == Level.BODY) {
                Log.d(TAG, response.headers().toString());
            }
        }
        if (current == Level.JUSTBODY || current == Level.BODY) {
            Log.d(TAG, response.peekBody(MAX_BODY_BYTES).string());
        }
        return response;
    }
}
