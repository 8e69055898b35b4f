/*
 * Creates one process-wide pair of Retrofit instances for BASE_HOST and turns service interfaces
 * into HTTP clients through them. getInstance builds the singleton lazily. The constructor
 * configures one OkHttpClient with certificate pins, a disk cache, a cache event listener and two
 * interceptors, then derives a second client with shorter timeouts from it. duration and
 * errorMessage help read the responses.
 */
package com.microblink.core.internal.services;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.api.CacheEventListener;
import com.microblink.core.internal.SerializationUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Keep
public final class ServiceGenerator {
    @NonNull
    private final Retrofit retrofit;
    /**
     * Shares base URL, converters, cache and interceptors with retrofit, but every timeout,
     * including the whole-call timeout, is 10 seconds.
     */
    @NonNull
    private final Retrofit retrofitShort;

    private ServiceGenerator(@NonNull Context context) {
        final OkHttpClient.Builder osBuilder = new OkHttpClient.Builder();
        // For any host matching HOSTNAME, where OkHttp's ** covers the domain and every subdomain,
        // a TLS connection is accepted only if its certificate chain holds a key whose SHA-256
        // hash is one of the six listed.
        osBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .certificatePinner(new CertificatePinner.Builder()
                        .add(HOSTNAME, "sha256/65+YuK63K2rZr8j6LjWmkY3ldgfWPf7b9F3nLB17nc8=")
                        .add(HOSTNAME, "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                        .add(HOSTNAME, "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
                        .add(HOSTNAME, "sha256/qmoR5ymgyuni0eyiEBhXDV+R2qHyiwG3rp/KVstl9sM=")
                        .add(HOSTNAME, "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
                        .add(HOSTNAME, "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                        .build()
                );


        // Runs after the builder setup, so a null context throws before the cache directory is
        // read.
        Objects.requireNonNull(context);

        final Context appContext = context.getApplicationContext();

        final File cacheDir = appContext.getCacheDir();

        final Cache cache = new Cache(cacheDir,
                CACHE_SIZE // number of bytes
        );

        // With retryOnConnectionFailure(false), a failed connection reaches the caller instead of
        // being retried silently. HeaderInterceptor runs before OfflineInterceptor because
        // application interceptors run in the order they are added.
        final OkHttpClient client = osBuilder
                .cache(cache)
                .eventListener(new CacheEventListener())
                .retryOnConnectionFailure(false)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new OfflineInterceptor())
                .build();

        // Retrofit tries converters in order: scalars handle String and primitive bodies, and
        // every other type falls through to Gson with the shared SerializationUtils.gson.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(SerializationUtils.gson))
                .baseUrl(BASE_HOST)
                .build();
        retrofitShort = retrofit.newBuilder()
                .client(client.newBuilder()
                        .retryOnConnectionFailure(false)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .callTimeout(10, TimeUnit.SECONDS)
                        .build()
                ).build();
    }

    private static final String BASE_HOST = "https://licensing.scanservice.example";

    private static final long CONNECT_TIMEOUT = 30L;

    private static final long READ_TIMEOUT = 30L;

    private static final long WRITE_TIMEOUT = 30L;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static final String HOSTNAME = "**.scanservice.example";


    private static final Object lock = new Object();

    private static ServiceGenerator sInstance = null;

    @NonNull
    public static ServiceGenerator getInstance() {
        return getInstance(BlinkReceiptCoreSdk.applicationContext());
    }

    @NonNull
    public <S> S createService(@NonNull Class<S> serviceClass) {
        return this.retrofit.create(serviceClass);
    }

    @NonNull
    public <S> S createShortService(@NonNull Class<S> serviceClass) {
        return this.retrofitShort.create(serviceClass);
    }

    /**
     * Round-trip time in milliseconds: sent at 1000 and received at 1250 gives 250. Any exception
     * is logged and returns -1.
     */
    public long duration(@NonNull Response response) {
        try {
            return response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        } catch (Exception e) {
            Timberland.e(e);
            return -1L;
        }
    }

    /**
     * body.string() reads the whole body and closes it, so the body cannot be read twice. A read
     * failure returns the exception text and logs it.
     */
    @NonNull
    public String errorMessage(@Nullable ResponseBody body) {
        String responseBody = "unknown error with no error body.";
        if (body != null) {
            try {
                responseBody = body.string();
            } catch (Exception e) {
                responseBody = e.toString();
                Timberland.e(e);
            }
        }
        return responseBody;
    }

    @NonNull
    public static ServiceGenerator getInstance(@NonNull Context context) {
        // The unlocked read is the fast path. The second check inside the lock keeps two threads
        // that both saw null from building two instances. After the first call, the context
        // argument is ignored.
        ServiceGenerator instance = sInstance;
        if (instance == null) {
            synchronized (lock) {
                instance = sInstance;
                if (instance == null) {
                    instance = new ServiceGenerator(context);
                    sInstance = instance;
                }
            }
        }
        return instance;
    }
}
