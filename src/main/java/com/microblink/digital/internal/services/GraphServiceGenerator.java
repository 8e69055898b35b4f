/*
 * Static holder for one shared Retrofit instance aimed at the Graph host with 30-second timeouts,
 * plus helpers that build service proxies from it and format bearer headers; the constructor
 * throws, so it is never instantiated.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.internal.SerializationUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class GraphServiceGenerator {

    public GraphServiceGenerator() throws InstantiationError {
        throw new InstantiationError("GraphServiceGenerator constructor can't be called!");
    }

    @NonNull
    public static String authorization(@NonNull String token) {
        // For the token abc the result is "Bearer abc"; the token must not be null.
        return "Bearer ".concat(token);
    }

    @NonNull
    public static final Retrofit retrofit =
            new Retrofit.Builder()
                    .client(new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(SerializationUtils.gson))
                    .baseUrl("https://graph.microsoft.com")
                    .build();

    @NonNull
    public static <S> S createService(@NonNull Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

}
