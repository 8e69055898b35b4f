/*
 * Declares the store behind the async client: script text, order maps keyed by login email, and
 * reading, saving and clearing stored credentials and orders, with the booleans reporting success.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import com.microblink.linking.AmazonCredentials;

import androidx.annotation.Nullable;

import java.util.Map;

@Deprecated
public interface AmazonDataSource {

    @Nullable
    String getScriptContents();

    @NonNull
    Map<String, String> fetchOrders(@NonNull AmazonCredentials credentials);

    boolean storeOrders(@NonNull AmazonCredentials credentials, @NonNull Map<String, String> orders);

    @Nullable
    AmazonCredentials getCredentials();

    boolean applyCredentials(@NonNull AmazonCredentials credentials);

    boolean clearCredentials();

    boolean clearOrders();

}
