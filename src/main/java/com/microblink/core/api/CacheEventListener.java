/*
 * Logs OkHttp cache outcomes at debug level through Timberland. Each cache callback first runs the
 * base listener's handling, then passes a fixed event label and the call to logCacheEvent, which
 * writes the label with the request URL.
 */
package com.microblink.core.api;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

public final class CacheEventListener extends EventListener {
    public final void logCacheEvent(@NonNull final String message, @NonNull final Call call) {
        try {
            Timberland.d("cache-event: %1$s url: %2$s", message, call.request().url().toString());
        } catch (Exception ex) {
            Timberland.e(ex);
        }
    }

    @Override
    public void cacheConditionalHit(@NonNull final Call call, @NonNull final Response cachedResponse) {
        super.cacheConditionalHit(call, cachedResponse);
        logCacheEvent("CONDITIONAL_CACHE_HIT", call);
    }

    @Override
    public void cacheHit(@NonNull final Call call, @NonNull final Response response) {
        super.cacheHit(call, response);
        logCacheEvent("CACHE_HIT", call);
    }

    @Override
    public void cacheMiss(@NonNull final Call call) {
        super.cacheMiss(call);
        logCacheEvent("CACHE_MISS", call);
    }
}
