/*
 * Pages a feed request and falls back to a coarser, location-bucketed copy of it when the first
 * online page fails. The constructor builds three loaders: the exact-location online loader and
 * the bucketed offline loader both report back here, and a bucketed probe loader has no listener.
 * Until the first online response arrives, the mode stays Undetermined and loadNext starts both
 * the probe and the online loader. A successful response fixes the mode to Online; a failed one
 * switches it to Offline and reloads from the bucketed loader. Page events are forwarded to
 * callback; reset returns the mode to Undetermined.
 */
package com.melmetro.app.feed.feedfetcher;

import app.paging.ApiPageLoader;
import app.paging.PageListener;
import app.paging.PageLoader;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.util.GsonUtils;
import network.ApiResponse2;
import com.melmetro.utilities.GeoUtilities;

@Instrumented
public class GPSFailbackDataFetcher implements PageLoader, PageListener {
    /**
     * The mode leaves Undetermined only in onPageLoaded and returns to it only through reset.
     */
    public enum GPSFailbackDataFetcherMode {
        Undetermined,
        Online,
        Offline
    }

    public ApiPageLoader onlineFetcher;
    public ApiPageLoader offlineFetcher;
    public ApiPageLoader bucketedProbeFetcher;
    public GPSFailbackDataFetcherMode mode;

    public PageListener callback;

    public GPSFailbackDataFetcher(@NonNull IAPIObject request, PageListener callback, double bucketSize) {
        if (null == request) {
            throw new IllegalArgumentException("'request' must not be null");
        }

        this.callback = callback;

        mode = GPSFailbackDataFetcherMode.Undetermined;

        onlineFetcher = new ApiPageLoader(request, this);
        offlineFetcher = new ApiPageLoader(buildBucketedRequest(request, bucketSize), this);
        // buildBucketedRequest is called again so the probe gets its own request object; its null
        // listener means its responses never reach onPageLoaded.
        bucketedProbeFetcher = new ApiPageLoader(buildBucketedRequest(request, bucketSize), null);
    }

    /**
     * Serializes the request to JSON, moves latitude and longitude to the bucket centre, drops any
     * userLatitude and userLongitude fields, and deserializes the result back into the request's
     * own class.
     */
    public static IAPIObject buildBucketedRequest(IAPIObject request, double bucketSize) {
        try {
            JsonObject json = request.toJsonTree();
            double[] bucketCenterCoords = GeoUtilities.getBucketCenter(
                json.get("latitude").getAsDouble(), json.get("longitude").getAsDouble(), bucketSize);
            json.addProperty("latitude", bucketCenterCoords[0]);
            json.addProperty("longitude", bucketCenterCoords[1]);
            if (json.has("userLatitude")) {
                json.remove("userLatitude");
            }

            if (json.has("userLongitude")) {
                json.remove("userLongitude");
            }

            return GsonUtils.gson.fromJson(json, request.getClass());
        }
        catch (Exception e) {
            // Any failure, including a missing latitude or longitude field, is reported as this
            // IllegalArgumentException.
            throw new IllegalArgumentException("Bucketed request must have Latitude and Longitude");
        }
    }

    @Override
    public boolean isLoading() {
        // Only the loader that the current mode uses counts; while Undetermined that is the online
        // loader.
        return (((mode == GPSFailbackDataFetcherMode.Online || mode == GPSFailbackDataFetcherMode.Undetermined) && onlineFetcher.isLoading())
            || (mode == GPSFailbackDataFetcherMode.Offline && offlineFetcher.isLoading()));
    }

    @Override
    public boolean hasMore() {
        boolean retVal = false;

        switch (mode) {
            case Undetermined:
                // Reporting more pages while Undetermined lets the pager call loadNext before the
                // first response decides the mode.
                retVal = true;
                break;

            case Offline:
                retVal = offlineFetcher.hasMore();
                break;

            case Online:
                retVal = onlineFetcher.hasMore();
                break;
        }

        return retVal;
    }

    @Override
    public void loadNext() {
        if (isLoading()) {
            return;
        }

        switch (mode) {
            case Online:
            case Undetermined:
                // The probe starts alongside every online page, but nothing here reads its result.
                bucketedProbeFetcher.loadNext();
                onlineFetcher.loadNext();
                break;

            case Offline:
                offlineFetcher.loadNext();
                break;
        }
    }

    @Override
    public void cancel() {
        onlineFetcher.cancel();
        offlineFetcher.cancel();
        // Cancelling leaves the mode as it is, so a later loadNext continues with the same loader.
        bucketedProbeFetcher.cancel();
    }

    public GPSFailbackDataFetcherMode getMode() {
        return mode;
    }

    @Override
    public void reset() {
        onlineFetcher.reset();
        offlineFetcher.reset();
        bucketedProbeFetcher.reset();
        // After reset, the next loadNext probes online again as if no page had been loaded.
        mode = GPSFailbackDataFetcherMode.Undetermined;
    }

    @Override
    public void onPageRequested(PageLoader pl, IAPIObject req) {
        // Only the online loader's requests are forwarded, and they are reported with this fetcher
        // as the source.
        if (pl == onlineFetcher) {
            if (null != callback) {
                callback.onPageRequested(this, req);
            }
        }
    }

    @Override
    public void onPageLoaded(PageLoader pl, IAPIObject req, ApiResponse2 resp) {
        switch (mode) {
            case Undetermined:
                if (resp.success) {
                    mode = GPSFailbackDataFetcherMode.Online;
                    if (null != callback) {
                        // Loaded pages are forwarded with the inner loader as the source, not this
                        // fetcher.
                        callback.onPageLoaded(pl, req, resp);
                    }
                }
                else {
                    // On failure the page is not forwarded; because the mode is already Offline,
                    // loadNext now checks and starts the offline loader.
                    mode = GPSFailbackDataFetcherMode.Offline;
                    loadNext();
                }
                break;

            case Online:
            case Offline:
                if (null != callback) {
                    callback.onPageLoaded(pl, req, resp);
                }
                break;
        }
    }
}
