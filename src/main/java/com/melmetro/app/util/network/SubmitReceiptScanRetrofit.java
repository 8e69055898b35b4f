/*
 * Sends a receipt-scan submission asynchronously through SKAPIRetrofit and returns the call, which
 * the caller can cancel. The request and a BackoffCallback wrapping the listener are stored on the
 * call's RequestHolder tag before the call is enqueued.
 */
package com.melmetro.app.util.network;

import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanRequest;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse;
import com.melmetro.app.util.RetrofitUtils;

import app.api.FetchResultListener;

import retrofit2.Call;

public class SubmitReceiptScanRetrofit {

    public static Call<SubmitReceiptScanResponse> submit(SubmitReceiptScanRequest request, FetchResultListener callback) {
        Call<SubmitReceiptScanResponse> call = SKAPIRetrofit.https.submitReceiptScan(request);
        RetrofitUtils.BackoffCallback backoffCallback =
                new RetrofitUtils.BackoffCallback<>(request, callback, true, false);
        ((RetrofitUtils.RequestHolder) call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder) call.request().tag()).callback = backoffCallback;
        backoffCallback.setRetryPolicy(0,0);
        call.enqueue(backoffCallback);
        return call;
    }
}
