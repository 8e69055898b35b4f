/*
 * Requests offer bundle details and announces the answer through a NotificationCenter.
 * fetchBundleInfos sends a GetOfferBundleInfosRequest with this object as the callback. onResponse
 * stores the response and posts BUNDLE_INFO_READY_EVENT, after which observers read it with
 * getDataResponse. Failures and incoming notifications are ignored, so after a failure no event is
 * posted and any earlier response stays in place.
 */
package com.melmetro.app.products.scanning;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetOfferBundleInfosRequest;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import app.api.FetchResultListener;
import network.ApiResponse2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BundleInfoFetcher implements FetchResultListener, INotificationObserver {

    /**
     * The event is posted without a data map, so observers must fetch the result through
     * getDataResponse.
     */
    public static final String BUNDLE_INFO_READY_EVENT = "BUNDLE_INFO_READY";

    public List<String> bundleIds;
    public ApiResponse2 dataResponse;
    public WeakReference<FetchResultListener> listener;
    public NotificationCenter notificationCenter;

    public BundleInfoFetcher(NotificationCenter notificationCenter1) {
        notificationCenter = notificationCenter1;
    }

    @Override
    public void onFailure(IAPIObject requestObj, ApiResponse2 dataResponse) {
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> dataMap) {

    }

    @Override
    public void onResponse(IAPIObject requestObj, ApiResponse2 dataResponse) {
        // Stored before posting so that observers called during the post already see the new
        // response.
        this.dataResponse = dataResponse;
        notificationCenter.postNotification(BUNDLE_INFO_READY_EVENT);
    }


    public void fetchBundleInfos(List<String> bundleIds) {
        GetOfferBundleInfosRequest request = new GetOfferBundleInfosRequest();
        request.offerBundleIds = bundleIds;

        SKAPIRetrofit.getOfferBundleInfos(request, this);
    }

    public ApiResponse2 getDataResponse() {
        return dataResponse;
    }

    public void setDataResponse(ApiResponse2 dataResponse) {
        this.dataResponse = dataResponse;
    }
}
