/*
 * Configures one shared OkHttp client and Retrofit service, and carries API requests made through
 * it through header stamping, HMAC signing, an HTTP cache and retries. initialize stores the
 * device, account and config providers in static fields, builds the default header map once and
 * then builds the client, so it must run before any call. Each call is tagged with a
 * RequestHolder; requestInterceptor either forces a cache-only read for offline requests that have
 * a callback, or adds default headers and, when the marker Auth header is present, a signature
 * over URL, server token and POST body. BackoffCallback receives Retrofit results, serves fresh
 * cache hits, falls back to the network, retries with backoff, saves any X-Token reply as the new
 * server token and tells the listener through onFailure then onResponse. The static helpers also
 * cancel calls, evict cache entries and broadcast common response data to registered handlers.
 */
package com.melmetro.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.melmetro.app.application.AdvertisingIdProvider;
import com.melmetro.app.application.DeveloperInfo;
import com.melmetro.app.application.CrashlyticsLogger;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.datastore.stores.AuthDataStoreKt;
import com.melmetro.network.SessionCredentials;

import app.fetch.DateFormatUtils;

import org.bouncycastle.util.encoders.Base64;

import location.LocationUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import app.api.FetchResultListener;
import app.api.HmacSignedRequest;

import network.ApiResponse2;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Instrumented
public class RetrofitUtils {
    public static final String LOG_TAG = "RetrofitUtils";
    public static final int CACHE_SIZE_BYTES = 10 * 1024 * 1024;   // 10 MiB
    public static final double QUARTER_MILE_METERS = 402.336;
    public static final int CONNECT_TIMEOUT_SECONDS = 12;
    public static final int READ_TIMEOUT_SECONDS = 30;
    public static final int STRATEGY_NETWORK_FIRST = 0;
    public static final int STRATEGY_CACHE_FIRST = 1;

    /**
     * Logged by reportUnauthorized whenever a 401 is not retried.
     */
    public static final String ERROR_CODE_UNAUTHORIZED = "401";

    public static final String AUTH_ERROR_HEADER = "X-Auth-Error"; //used for retrying unauthorized requests
    public static final String TOKEN_HEADER = "X-Token";          // Server authentication token
    public static final String KEY_HEADER = "X-K";                // server authentication token sent back to the server
    public static final String MAC_HEADER = "X-Mac"; //signature of the request

    /**
     * Client-side marker: processAuthHeader strips it before sending and uses its value to pick
     * the signing key; requests without it go unsigned.
     */
    public static final String AUTH_HEADER = "Auth";
    public static final String HMAC_ALGORITHM = "HmacSHA1";
    public static final String AUTH_TYPE_DEFAULT = "0";
    public static final String AUTH_TYPE_SESSION = "1"; //http auth type is session signed
    public static final String AUTH_TYPE_ANONYMOUS = "2";  //http auth type is anonymous api signed
    public static final String AUTH_TYPE_DEVELOPER = "3";

    /**
     * Receives a copy of each new server token in setServerToken.
     */
    public static MelmetroDataStore dataStore;

    /**
     * When true, addDefaultHeaders sends the account's experiment id in X-GroupConfig-Ids.
     */
    public static boolean forcedExperimentEnabled;

    /**
     * Built by initRetrofit; cancelCallsFor, cancelAllCalls and the cache helpers all go through
     * it, so they need initialize to have run first.
     */
    public static OkHttpClient httpClient;
    /**
     * Built once by initDefaultHeaders and copied onto each request whose headers get stamped.
     */
    public static Map<String, String> defaultHeaders;
    public static String hostName;

    public static AdvertisingIdProvider userAccount;
    public static DeviceInfo deviceInfo;
    public static DeveloperInfo developerInfo;
    public static SessionCredentials appConfig;
    public static LocationUtils.LocationProvider locationProvider;

    /**
     * Last token the server sent in X-Token, restored from preferences in initRetrofit; it is
     * mixed into each request MAC and sent back in X-K.
     */
    public static String serverToken;
    public static SKHttpLoggingInterceptor loggingInterceptor;
    /**
     * Run in registration order by dispatchCommonHandlers after successful network responses
     * delivered by BackoffCallback.
     */
    public static List<IAPICommonHandler> commonHandlers = new ArrayList<IAPICommonHandler>();

    /**
     * Optional; when set, it sees the body of each successful network response that is an
     * IAPIResponseObject, before the listener does.
     */
    public static NetworkResponseDataHandler responseDataHandler;

    /**
     * A call back that implements retry behavior and invokes the data handler.
     *
     * @param <T> type of call
     */
    public static class BackoffCallback<T> implements retrofit2.Callback<T> {
        public static final int DEFAULT_MAX_RETRIES = 3;
        public static final int DEFAULT_RETRY_DELAY_MS = 500; //milliseconds

        /**
         * Weak so that a pending or delayed retry does not keep the listener alive; once it is
         * collected, results are dropped silently.
         */
        public WeakReference<FetchResultListener> callbackRef;

        /**
         * Shared by the backoff retries in retryOrFail and the 401 retries in
         * handleNetworkResponse.
         */
        public int retryCount = 0;
        public int maxRetries = DEFAULT_MAX_RETRIES;
        public int retryDelay = DEFAULT_RETRY_DELAY_MS;
        public boolean exponentialBackoff = true;
        /**
         * Held while a stale-but-usable cached response waits on the network; retryOrFail hands it
         * to the listener if the network then fails.
         */
        public ApiResponse2 pendingResponse; /// saved response from a cache read.
        /**
         * While true, a response served from the cache goes to handleCachedResponse and a first
         * failure is retried at once; it is cleared after one such step so later results take the
         * network path.
         */
        public boolean cacheFirst;
        /**
         * POST calls skip the backoff retries in retryOrFail and fail at once there.
         */
        public boolean usePost;
        /**
         * A successful response to such a request cancels every other call on the client.
         */
        public boolean modifiesSession;
        public IAPIObject request;


        public BackoffCallback(IAPIObject request, FetchResultListener callback, boolean usePost, boolean modifiesSession) {
            this.request = request;
            callbackRef = new WeakReference<FetchResultListener>(callback);
            this.usePost = usePost;
            this.modifiesSession = modifiesSession;
            if (request != null) {
                cacheFirst = (request.cacheStrategy != 1);
            }
        }

        /**
         * Switches to a fixed delay: with limit 2 and delay 1000, failures retry after 1000 ms
         * twice, and the third failure is delivered.
         */
        public void setRetryPolicy(int limit, int delay) {
            maxRetries = limit;
            retryDelay = delay;
            exponentialBackoff = false;
        }

        /**
         * Builds a failed ApiResponse2 with status 0 and a reason picked from current
         * connectivity, not from the error alone: a timeout while online reports 7, while offline
         * reports 2. Listener exceptions are swallowed.
         */
        public final void deliverFailure(Throwable t) {
            FetchResultListener callback = callbackRef.get();
            if (callback != null) {
                // failure reason codes: 7 timeout, 1 network error, 2 offline
                int reason;
                if (isInternetAvailable()) {
                    reason = (t instanceof SocketTimeoutException) ? 7 : 1;
                } else {
                    reason = 2;
                }
                ApiResponse2 apiResponse = new ApiResponse2(false, 0, reason, null);
                apiResponse.source = 3; // network
                try {
                    // Every listener delivery in this class calls onFailure first and onResponse
                    // second, with the same response object.
                    callback.onFailure(request, apiResponse);
                    callback.onResponse(request, apiResponse);
                } catch (Exception e) {
                    //ignored
                }
            }
        }

        @Override
        public void onFailure(retrofit2.Call<T> call, Throwable t) {
            // The first failure of a cache-first call retries straight away, without delay and
            // without counting toward maxRetries.
            if (cacheFirst) {
                cacheFirst = false;
                retryWithoutCache(call, t);
            } else {
                retryOrFail(call, t);
            }
        }

        public void retryWithoutCache(retrofit2.Call<T> call, Throwable t) {
            retryCall(call, this);
        }

        public void retryOrFail(final retrofit2.Call<T> call, Throwable t) {
            // A stale cached response saved earlier goes to the listener now, and the reference is
            // cleared, so the listener hears nothing more from this callback even though retries
            // below may still run.
            if (pendingResponse != null) {
                FetchResultListener cb = callbackRef.get();
                if (cb != null) {
                    cb.onFailure(request, pendingResponse);
                    cb.onResponse(request, pendingResponse);
                    callbackRef.clear();
                }
                pendingResponse = null;
            }
            // With the defaults (500 ms, 3 retries, exponential) a GET is retried after 500, 1000
            // and 2000 ms; the fourth failure is delivered.
            if (++retryCount > maxRetries || usePost) {
                deliverFailure(t);
            } else { //try again later
                int delay = exponentialBackoff ? retryDelay << (retryCount - 1) : retryDelay;
                // new Handler() binds to the current thread's Looper, so this relies on callbacks
                // arriving on a Looper thread, which the main-thread callback executor set in
                // initRetrofit provides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCall(call, BackoffCallback.this);
                    }
                }, delay);
            }
        }

        @Override
        public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
            // Post-processing runs before either path, so cached and network bodies both arrive
            // processed.
            if (response.body() instanceof PostProcessable) {
                ((PostProcessable) response.body()).postProcess();
            }
            // Only a response the cache actually served takes the cache path.
            boolean useCache = cacheFirst && response.raw().cacheResponse() != null;
            if (useCache) {
                cacheFirst = false;
                handleCachedResponse(call, response);
            } else {
                handleNetworkResponse(call, response);
            }
        }


        /**
         * Decides from the Date and Cache-Control headers whether the cached copy is fresh,
         * stale-but-usable or too old. Example with max-age=60, max-stale=120: aged 30 s it is
         * delivered with source 1 and no network call; aged 100 s it is saved as pendingResponse
         * with source 2 and the network is tried; aged 200 s, or with no Date header, it is
         * dropped and the network is tried.
         */
        public void handleCachedResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
            try {
                Headers headers = response.headers();
                String cacheControl = headers.get("Cache-Control");
                String dateStr = headers.get("Date");
                if (dateStr != null) {
                    Date date = org.apache.http.impl.cookie.DateUtils.parseDate(dateStr);
                    long staleSeconds = (System.currentTimeMillis() - date.getTime()) / 1000;
                    // With no Cache-Control header both values are 0, so only a response aged
                    // under one second counts as fresh.
                    long maxAge = parseHeaderSeconds(cacheControl, "max-age=");
                    long maxStale = parseHeaderSeconds(cacheControl, "max-stale=");
                    boolean recentlyExpired = staleSeconds >= 0 && staleSeconds <= (maxAge + maxStale);
                    if (recentlyExpired) {
                        ApiResponse2 apiResponse = new ApiResponse2(response.isSuccessful(), response.code(), 0, response.body());
                        apiResponse.source = (staleSeconds < maxAge) ? 1 : 2; // disk : disk, stale
                        if (staleSeconds <= maxAge) { //really fresh data, use it and we are done!
                            FetchResultListener cb = callbackRef.get();
                            if (cb != null) {
                                //deliver the cached response
                                cb.onFailure(request, apiResponse);
                                cb.onResponse(request, apiResponse);
                            }
                            return; //no need to retry
                        }
                        pendingResponse = apiResponse; //make a backup copy so we can use it if this dies on the call.
                    }
                }
            } catch (Exception e) {
                // e.g. an unparsable date; fall back to the network
                e.printStackTrace();
            }
            // Reached for stale, expired or unreadable cache hits; cacheFirst is already false, so
            // the clone's response takes the network path.
            retryCall(call, BackoffCallback.this);
        }

        /**
         * Order matters: the token is saved first, so even error responses update it; then 401
         * handling; then the listener hears onFailure, common handlers run on success, and
         * onResponse follows.
         */
        public void handleNetworkResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
            String token = response.headers().get(TOKEN_HEADER);
            if (token != null) {
                RetrofitUtils.setServerToken(token);
            }
            if(response.isSuccessful()) {
                if((response.body() instanceof IAPIResponseObject) && (responseDataHandler != null)) {
                    responseDataHandler.handleResponseData((IAPIResponseObject)response.body());
                }
            }

            if (response.code() == 401) {
                String errorHeader = response.headers().get(AUTH_ERROR_HEADER);
                // wasSigned means this response carried an X-Token, not that the request carried a
                // MAC.
                boolean wasSigned = token != null;
                if (errorHeader != null && wasSigned) {
                    // These retries run immediately and share retryCount with retryOrFail;
                    // starting from 0 with the default 3, four retries are made before the 401 is
                    // delivered.
                    if (retryCount <= maxRetries) {
                        ++retryCount;
                        retryCall(call, BackoffCallback.this);
                        return;
                    } else {
                        FetchResultListener callback = callbackRef.get();
                        if (callback != null) {
                            ApiResponse2 apiResponse = new ApiResponse2(response.isSuccessful(), response.code(), 0, response.body());
                            apiResponse.source = 3; // network
                            try {
                                callback.onFailure(request, apiResponse);
                                callback.onResponse(request, apiResponse);
                            } catch (Exception e) {
                                //ignored
                            }
                            RetrofitUtils.reportUnauthorized();
                        }
                        return;
                    }
                } else {
                    // A 401 without both headers is only logged and then delivered like any other
                    // response below.
                    RetrofitUtils.reportUnauthorized();
                }
            }

            ApiResponse2 apiResponse = new ApiResponse2(response.isSuccessful(), response.code(), 0, response.body());
            apiResponse.source = 3; // network
            try {
                if (response.isSuccessful() && modifiesSession) {
                    //successfully completed a request that modified the server token; cancel all in progress HTTP connections.
                    RetrofitUtils.cancelAllCalls();
                }
                FetchResultListener cb = callbackRef.get();
                if (cb != null) {
                    cb.onFailure(request, apiResponse); //pre-processing step
                }
                if (response.isSuccessful()) {
                    //broadcast the successful response
                    RetrofitUtils.dispatchCommonResponse(request, apiResponse);
                }
                if (cb != null) {
                    cb.onResponse(request, apiResponse); //post-processing step
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "onNetworkResponse", e);
            }
        }
    }

    /**
     * Tag object carried on each OkHttp request so the interceptor and cancel helpers can find the
     * API request and callback; callFactory attaches an empty one and retryCall copies fields onto
     * the clone's.
     */
    public static class RequestHolder {
        public IAPIObject request;
        public BackoffCallback callback;
    }

    /**
     * Cache-only: with it, OkHttp serves a cached response up to 48 hours past its expiry or
     * answers 504 without touching the network.
     */
    public static CacheControl offlineCacheControl = new CacheControl.Builder()
            .onlyIfCached()
            .maxStale(48, TimeUnit.HOURS).build();

    /**
     * Added as an application interceptor, so the cache-control it sets is seen by OkHttp's cache
     * afterwards.
     */
    public static Interceptor requestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            RequestHolder holder = (RequestHolder) chain.request().tag();
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.tag(holder);          // preserve the tag
            // Offline requests with a callback get neither default headers nor a signature, since
            // they are only to be answered from cache.
            if (holder != null && holder.callback != null) {
                if (!isInternetAvailable()) {
                    //don't bother going online - set the force cache strategy.
                    requestBuilder.cacheControl(getOfflineCacheControl());
                } else {
                    applyDefaultHeaders(requestBuilder, chain.request());
                    applyAuth(requestBuilder, chain);
                }
            } else {
                applyDefaultHeaders(requestBuilder, chain.request());
                applyAuth(requestBuilder, chain);
            }
            try{
                // On a socket timeout the same request is sent once more after logging; a second
                // timeout propagates to the caller.
                return chain.proceed(OkHttp3Instrumentation.build(requestBuilder));
            } catch (SocketTimeoutException exception) {
                CrashlyticsLogger.logTagged("Network status","Timeout url : " + chain.request().url().toString());
                CrashlyticsLogger.logTagged("Network status","SocketTimeoutException : " + exception.toString());
                return chain.proceed(OkHttp3Instrumentation.build(requestBuilder));
            }

        }
    };

    public static CacheControl getOfflineCacheControl() {
        return offlineCacheControl;
    }


    public static IAPICommonHandlerCallback noOpCallback = new IAPICommonHandlerCallback() {
        @Override
        public void finishedProcessing(IAPIObject iapiObject) {
        }
    };

    /**
     * Runs only when the body is an IAPIResponseObject with non-null common data; each handler
     * gets the no-op completion callback and true.
     */
    public static void dispatchCommonHandlers(IAPIObject request, ApiResponse2 response) {
        if (response != null && response.data instanceof IAPIResponseObject) {
            IAPIResponseObject shopResponse = (IAPIResponseObject) response.data;
            IAPIObject commonResponse = shopResponse.commonResponseData();

            if (commonResponse != null) {
                for (IAPICommonHandler commonHandler : commonHandlers) {
                    commonHandler.handle(noOpCallback, commonResponse, request, true);
                }
            }
        }
    }

    public interface NetworkResponseDataHandler {
        void handleResponseData(IAPIResponseObject response);
    }

    public static void addCommonHandler(IAPICommonHandler commonHandler) {
        commonHandlers.add(commonHandler);
    }

    public static void setResponseDataHandler(NetworkResponseDataHandler handler) {
        responseDataHandler = handler;
    }



    // accepts every host name
    public static boolean hostnameVerifier(String hostname, SSLSession session) {
        return true;
    }

    public static void applyAuth(Request.Builder builder, Interceptor.Chain chain) {
        processAuthHeader(builder, chain);
    }

    public static void applyDefaultHeaders(Request.Builder builder, Request fromRequest) {
        addDefaultHeaders(builder, fromRequest);
    }

    public static void dispatchCommonResponse(IAPIObject request, ApiResponse2 apiResponse) {
        dispatchCommonHandlers(request, apiResponse);
    }

    /**
     * Logs the 401 code under the COMM area.
     */
    public static void reportUnauthorized() {
        com.melmetro.logging.LoggerManager.getInstance().getHelper().logError(com.melmetro.logging.Area.COMM.getValue(), ERROR_CODE_UNAUTHORIZED);
    }

    /**
     * Reads the marker from the original request, so signing sees the URL and body as the caller
     * built them.
     */
    public static void processAuthHeader(Request.Builder requestBuilder, Interceptor.Chain chain) {
        String modAuthHeader = chain.request().header(AUTH_HEADER);
        if (modAuthHeader != null) {
            requestBuilder.removeHeader(AUTH_HEADER);
            signRequest(requestBuilder, chain.request(), modAuthHeader);
        }
    }

    /**
     * Picks the key by auth type: "1" uses the session key, "3" the developer info, and any other
     * value, including "0" and "2", the app config secret.
     */
    public static void signRequest(Request.Builder requestBuilder, Request request, String modAuthType) {
        byte[] secret;
        if (modAuthType.equals(AUTH_TYPE_SESSION)) {
            secret = userAccount.getSessionKey();
        } else if (modAuthType.equals(AUTH_TYPE_DEVELOPER)) {
            secret = developerInfo.getInfo();
        } else {
            secret = appConfig.getSecret();
        }
        String bodyStr = null;
        // Only POST bodies are signed; the body is copied into a buffer so the request still has
        // it to send, and a read failure leaves the MAC over URL and token alone.
        if(request.method().equals("POST") ) {
            try {
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                bodyStr = buffer.readUtf8();
            } catch (IOException e) {}
        }
        String mac = computeRequestMac(secret, request.url().toString(), serverToken, bodyStr);
        // A null MAC, from a null secret or a Mac error, leaves the request without X-Mac.
        if (mac != null) {
            requestBuilder.addHeader(MAC_HEADER, mac);
        }
        // The same token that went into the MAC is sent in X-K.
        if (serverToken != null) {
            requestBuilder.addHeader(KEY_HEADER, serverToken);
        }
    }

    /**
     * addHeader appends rather than replaces, so a header the caller already set with the same
     * name is sent twice.
     */
    public static void addDefaultHeaders(Request.Builder requestBuilder, Request request) {
        for (Map.Entry<String, String> headerEntry : defaultHeaders.entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        if(request.method().equals("POST") ) {
            String value = "application/json";
            // Example: a POST to sdk.host or to a path ending /client_log is labelled
            // form-encoded; other POSTs are labelled JSON; GETs get no Content-type.
            if(request.url().host().startsWith("sdk.") || request.url().encodedPath().endsWith("/client_log")) {
                value = "application/x-www-form-urlencoded";
            }
            requestBuilder.addHeader("Content-type", value);
        }

        requestBuilder.addHeader("X-Device-Id", deviceInfo.getDeviceId());
        String userId = userAccount.getUserId();
        // Null or empty user and advertising ids are left out rather than sent blank.
        if (userId != null && !userId.equals("")) {
            requestBuilder.addHeader("X-User-Id", userId);
        }
        requestBuilder.addHeader("X-Sts", String.valueOf(appConfig.getTimestamp()));
        String advertisingId = userAccount.getAdvertisingId(SKApp.instance);
        if (!StringUtils.isEmpty(advertisingId)) {
            requestBuilder.addHeader("X-Adv-Id", advertisingId);
        }

        if(forcedExperimentEnabled) {
            String experimentId = userAccount.getExperimentId();
            if (experimentId != null && experimentId.length() > 0) {
                requestBuilder.addHeader("X-GroupConfig-Ids", experimentId);
            }
        }

        // add client capabilities header if provided
        int capabilities = computeClientCapabilities();
        if (0 != capabilities) {
            requestBuilder.addHeader("X-Client-Capabilities", Integer.toString(capabilities));
        }

        // Any exception from the location provider is swallowed and the location header is just
        // omitted.
        if (locationProvider != null) {
            Location loc = null;
            try {
                loc = locationProvider.getLocation();
            } catch (Exception e) {
                loc = null;
            }
            if (loc != null) {
                requestBuilder.addHeader(LocationUtils.HEADER_NAME, LocationUtils.toHeaderValue(loc));
            }
        }

        final String formattedDate = DateFormatUtils.formatHttpDate(new Date());
        if (!StringUtils.isEmpty(formattedDate)) {
            requestBuilder.addHeader(DateFormatUtils.HEADER_NAME, formattedDate);

        }
    }

    /**
     * Matches by identity, so only calls tagged with this exact IAPIObject instance are cancelled,
     * queued and running alike; null does nothing.
     */
    public static void cancelCallsFor(IAPIObject request) {
        if (request == null) {
            return;
        }
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            RequestHolder holder = (RequestHolder) call.request().tag();
            if (holder != null && holder.request == request) {
                call.cancel();
            }
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            RequestHolder holder = (RequestHolder) call.request().tag();
            if (holder != null && holder.request == request) {
                call.cancel();
            }
        }
    }

    /**
     * Used after a session-changing request succeeds; cancelled calls reach their Retrofit
     * callbacks as failures.
     */
    public static void cancelAllCalls() {
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    public static void clearCache() {
        try {
            httpClient.cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Substring match on each cached URL; removing through the iterator evicts that entry.
     * Example: pattern "/feed" removes every cached URL containing it.
     */
    public static void evictCacheMatching(String pattern) {
        try {
            Iterator<String> it = httpClient.cache().urls();
            while (it.hasNext()) {
                String url = it.next();
                if (url.contains(pattern)) {
                    it.remove();
                }
            }
        } catch (IOException e) {
            //ignore
        }
    }

    /**
     * Retrofit calls run only once, so the call is cloned; the clone passes through callFactory
     * and gets a fresh empty RequestHolder, which is why the fields are copied before enqueueing.
     */
    public static void retryCall(retrofit2.Call call, Callback callback) {
        // clone the call and carry the tag contents over to the clone
        retrofit2.Call retryCall = call.clone();
        RequestHolder oldHolder = (RequestHolder) call.request().tag();
        RequestHolder newHolder = (RequestHolder) retryCall.request().tag();
        newHolder.callback = oldHolder.callback;
        newHolder.request = oldHolder.request;
        retryCall.enqueue(callback);
    }

    public static long parseHeaderSeconds(String str, String wanted) {
        return parseHeaderLong(str, wanted);
    }

    /**
     * Reads the digits right after wanted. Example: for "public, max-age=300, max-stale=60" and
     * "max-age=" it returns 300; a missing key, null input or a non-digit right after the key
     * gives 0.
     */
    public static long parseHeaderLong(String str, String wanted) {
        long result = 0;
        if (str != null && wanted != null) {
            int start = str.indexOf(wanted);
            if (start == -1) {
                return 0;
            }
            int i = start + wanted.length();
            while (i < str.length()) {
                if (Character.isDigit(str.charAt(i))) {
                    result = (result * 10) + (str.charAt(i) - '0');
                } else {
                    break;
                }
                ++i;
            }
        }
        return result;
    }

    /**
     * Example: a rooted tablet in portrait gives 0x0001 | 0x0004 = 5; 0 means the header is
     * omitted.
     */
    public static int computeClientCapabilities() {
        int bitvector = 0;
        if (deviceInfo.isTablet()) {
            bitvector |= 0x0001;
        }
        if (deviceInfo.isLandscape()) {
            bitvector |= 0x0002;
        }
        if (deviceInfo.isRooted()) {
            bitvector |= 0x0004;
        }
        return bitvector;
    }

    /** Bit 1 of the client capabilities (tablet). */
    public static boolean hasCapabilityOne() {
        return (computeClientCapabilities() & 0x0001) != 0;
    }

    /** Bit 2 of the client capabilities (landscape). */
    public static boolean hasCapabilityTwo() {
        return (computeClientCapabilities() & 0x0002) != 0;
    }

    /** Bit 4 of the client capabilities (rooted). */
    public static boolean hasCapabilityFour() {
        return (computeClientCapabilities() & 0x0004) != 0;
    }

    public static String computeRequestMac(byte[] secret, String requestUrl, String serverToken, String bodyStr) {
        final StringBuilder stringBuilder = new StringBuilder(requestUrl);
        ///we use url with query
        if (!TextUtils.isEmpty(serverToken)) {
            stringBuilder.append(serverToken);
        }
        if (bodyStr != null && bodyStr.length() > 0) {
            stringBuilder.append(bodyStr);
        }
        // getBytes() uses the platform default charset, UTF-8 on Android.
        String hmacStr = hmacSha1Base64(stringBuilder.toString().getBytes(), secret);
        return hmacStr;
    }

    public static String hmacSha1Base64(byte[] data, byte[] key) {
        // Returns null on null inputs or when the algorithm or key is rejected.
        if (data == null || key == null) return null;
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_ALGORITHM);
        String result = null;
        try {
            // get hmacSHA1 instance and initialize with the signing key
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(signingKey);

            result = new String(Base64.encode(mac.doFinal(data)), StandardCharsets.US_ASCII);
            // swap '.' for '='
            result = result.replace('.', '=');
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e(HmacSignedRequest.class.getName(), e.toString());
        }
        return result;
    }

    public static void setLoggingLevel(SKHttpLoggingInterceptor.Level level) {
    }

    public static void configureBuilder(OkHttpClient.Builder builder) {
    }

    /**
     * Needs hostName set and SKApp.instance ready, which is why initialize assigns its fields
     * before calling this.
     */
    public static void initRetrofit() {
        serverToken = SKApp.instance.appPrefs.getApiManagerToken();
        File cacheDir = new File(SKApp.instance.getCacheDir(), "responses");
        Cache cache = new Cache(cacheDir, CACHE_SIZE_BYTES);
        //workaround to inject the call tag object
        final Call.Factory callFactory = new Call.Factory() {
            @Override
            public Call newCall(Request request) {
                // Every call gets a new empty RequestHolder as its tag here; the interceptor,
                // cancel helpers and retryCall all cast the tag to RequestHolder.
                Request.Builder builder = request.newBuilder().tag(new RequestHolder());
                request = OkHttp3Instrumentation.build(builder);
                if (httpClient instanceof OkHttpClient) {
                    return OkHttp3Instrumentation.newCall(httpClient, request);
                } else {
                    return httpClient.newCall(request);
                }
            }
        };

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(requestInterceptor);
        httpClientBuilder.cache(cache);
        httpClientBuilder.connectionPool(new ConnectionPool(5, 1, TimeUnit.MICROSECONDS));

        // Example: a server that accepts the connection within 12 s but stalls more than 30 s
        // between reads fails with a SocketTimeoutException, which the interceptor retries once.
        httpClientBuilder.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        httpClient = httpClientBuilder.build();

        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(GsonUtils.gson);
        String serviceProtocolHost = "https://";
        // Hosts whose name contains ".melmetro." use https; any other host name uses plain http.
        if(!hostName.contains(".melmetro.")) {
            serviceProtocolHost = "http://";
        }
        serviceProtocolHost = serviceProtocolHost + hostName;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serviceProtocolHost)
                .client(httpClient)
                .addConverterFactory(gsonConverterFactory)
                .callFactory(callFactory)
                // answers on the main thread, as Retrofit does on Android (its callbacks post to the UI and build Handlers)
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
        // Published globally; calls made through this service use the client, interceptor and
        // cache built above.
        SKAPIRetrofit.https = retrofit.create(SKAPIRetrofit.SKAPIHttps.class);
    }

    /**
     * Must run once before any request; every header, signing and connectivity helper reads the
     * fields set here.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static void initialize(String hostName, AdvertisingIdProvider userAccount,
                                  DeviceInfo deviceInfo,
                                  DeveloperInfo developerInfo,
                                  SessionCredentials appConfig,
                                  LocationUtils.LocationProvider locationProvider,
                                  MelmetroDataStore dataStore,
                                  boolean forcedExperimentEnabled) {
        RetrofitUtils.hostName = hostName;
        RetrofitUtils.userAccount = userAccount;
        RetrofitUtils.deviceInfo = deviceInfo;
        RetrofitUtils.developerInfo = developerInfo;
        RetrofitUtils.appConfig = appConfig;
        RetrofitUtils.locationProvider = locationProvider;
        RetrofitUtils.forcedExperimentEnabled = forcedExperimentEnabled;
        RetrofitUtils.dataStore = dataStore;

        // Init default headers
        initDefaultHeaders();

        // init retrofit
        initRetrofit();
    }

    /**
     * Synchronized and built only once: a later initialize with different device or config values
     * keeps the first map.
     */
    public static synchronized void initDefaultHeaders() {
        if (defaultHeaders == null) {
            defaultHeaders = new HashMap<>();
            defaultHeaders.put("X-Device", deviceInfo.getDeviceModel());
            defaultHeaders.put("X-Sys", deviceInfo.getOsString());
            defaultHeaders.put("X-Screen", deviceInfo.getScreenString());
            defaultHeaders.put("X-Heap", Integer.toString(deviceInfo.getHeapSize()));
            defaultHeaders.put("X-App", appConfig.getSessionId());
            if(!StringUtils.isEmpty(appConfig.getApiKey())){
                defaultHeaders.put("X-API-Key",  appConfig.getApiKey());
            }
        }
    }

    /**
     * Stores the token in memory, preferences and the data store, so it survives restarts and
     * initRetrofit can reload it from preferences.
     */
    public static void setServerToken(String server_token_key) {
        serverToken = server_token_key;
        SKApp.instance.appPrefs.setApiManagerToken(serverToken);
        AuthDataStoreKt.setReplayKeySync(dataStore, serverToken);
    }

    /**
     * Returns false when there is no active network or no capabilities; true means the network
     * claims internet access, not that it was validated.
     */
    public static boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SKApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

}
