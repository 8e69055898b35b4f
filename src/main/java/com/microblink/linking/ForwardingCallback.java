/*
 * Wraps the caller's AmazonCallback as the manager's active callback during an order run,
 * forwarding verification and exception events unchanged. Before each order result is passed on,
 * it checks the product intelligence key against the manager's context again and, if the check
 * fails, reports UNAUTHORIZED in place of the result.
 */
package com.microblink.linking;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.ScanResults;
import com.microblink.core.Security;
import com.microblink.core.Timberland;

public class ForwardingCallback implements AmazonCallback {
    private final AmazonCallback callback;
    /**
     * Read only for its context in the key check.
     */
    private final AmazonManager manager;

    public ForwardingCallback(final AmazonManager target, final AmazonCallback fwd) {
        manager = target;
        callback = fwd;
    }

    @Override
    public void onAccountVerified() {
        Timberland.d("grab new amazon orders internal account verified");
        callback.onAccountVerified();
    }

    @Override
    public void onComplete(@NonNull ScanResults results,
                           int remaining) {
        // The check runs for every result; since persistOrder moves on after each report, a
        // failing check turns each remaining order into an UNAUTHORIZED error.
        if (!Security.checkProductIntel(manager.context,
                BlinkReceiptLinkingSdk.productIntelligenceKey())) {
            Timberland.e("Unauthorized access to amazon e-receipts!");

            callback.onException(AmazonException.UNAUTHORIZED,
                    "Unauthorized access to amazon e-receipts (product intelligence key)!");
            return;
        }

        Timberland.d("grab new orders internal complete " + remaining + " scan results " + results.blinkReceiptId());
        callback.onComplete(results, remaining);
    }

    @Override
    public void onException(@NonNull AmazonException error) {
        Timberland.d("grb new orders internal exception " + error.toString());
        callback.onException(error);
    }

    @Override
    public void onException(@NonNull AmazonException error, @Nullable String message) {
        Timberland.e("grab new orders internal exception " + error.toString());
        callback.onException(error, message);
    }
}
