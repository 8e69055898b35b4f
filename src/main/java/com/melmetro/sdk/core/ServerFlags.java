/*
 * Holds the server-supplied SDK flags and serves them as the ConfigurationProvider. The
 * constructor installs post-processed defaults at once, so getServerFlags has a value from the
 * start, then schedules a background fetch for one second later. A successful response to that
 * fetch replaces the flags object as a whole. The auth flag chosen at construction decides between
 * the V2 and older request types here, and EventLogger reads it to pick the form of its uploads.
 */
package com.melmetro.sdk.core;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.RequestDetails;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

public class ServerFlags implements ConfigurationProvider, IAPICallback {

    private static final String TAG = ServerFlags.class.getSimpleName();

    private final APIManager apiManager;
    private final Handler mainHandler;
    /**
     * Fixed for the object's lifetime. Every request built here and in EventLogger follows it.
     */
    private final boolean useNewAuth;

    @NonNull
    private ShopBeaconSDKAPI.ServerFlags serverFlags;

    public ServerFlags(APIManager apiManager, boolean useNewAuth) {
        this.apiManager = apiManager;
        this.useNewAuth = useNewAuth;
        // Bound to the main looper, so the delayed fetch is posted to the main thread whichever
        // thread constructs this object.
        mainHandler = new Handler(Looper.getMainLooper());
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Using defaults for ServerFlags", TAG);
        serverFlags = new ShopBeaconSDKAPI.ServerFlags();
        serverFlags.postProcess();
        fetchServerFlags();
    }

    /**
     * Reads the flags synchronously with GET_ONLY_FROM_CACHE, so only the cache is consulted. If
     * the request details, the response or its data is missing, it returns a fresh default object,
     * which unlike the constructor's defaults is not run through postProcess.
     */
    private ShopBeaconSDKAPI.ServerFlags getCachedServerFlags() {
        RequestDetails requestDetails;
        ShopBeaconSDKAPI.ServerFlags serverFlags;

        if (useNewAuth) {
            ShopBeaconSDKAPI.ServerFlagsRequestV2 serverFlagsRequest = new ShopBeaconSDKAPI.ServerFlagsRequestV2();
            requestDetails = apiManager.fetchSynchronous(serverFlagsRequest, true, Priority.StartingPriority.HIGH, CachePriority.HIGH, CacheBehavior.GET_ONLY_FROM_CACHE);

            if (null != requestDetails
                    && null != requestDetails.getDataResponse()
                    && null != requestDetails.getDataResponse().responseData) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Using cached version of ServerFlags", TAG);
                // The cached payload is cast to ServerFlagsResponse for both request types, so
                // both must deliver that class or the cast throws ClassCastException.
                ShopBeaconSDKAPI.ServerFlagsResponse serverFlagsResponse = (ShopBeaconSDKAPI.ServerFlagsResponse) requestDetails.getDataResponse().responseData;
                serverFlags = serverFlagsResponse.flags;
            } else {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Using defaults for ServerFlags", TAG);
                serverFlags = new ShopBeaconSDKAPI.ServerFlags();
            }

        } else {
            ShopBeaconSDKAPI.ServerFlagsRequest serverFlagsRequest = new ShopBeaconSDKAPI.ServerFlagsRequest();
            requestDetails = apiManager.fetchSynchronous(serverFlagsRequest, true, Priority.StartingPriority.HIGH, CachePriority.HIGH, CacheBehavior.GET_ONLY_FROM_CACHE);

            if (null != requestDetails
                    && null != requestDetails.getDataResponse()
                    && null != requestDetails.getDataResponse().responseData) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Using cached version of ServerFlags", TAG);
                ShopBeaconSDKAPI.ServerFlagsResponse serverFlagsResponse = (ShopBeaconSDKAPI.ServerFlagsResponse) requestDetails.getDataResponse().responseData;
                serverFlags = serverFlagsResponse.flags;
            } else {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Using defaults for ServerFlags", TAG);
                serverFlags = new ShopBeaconSDKAPI.ServerFlags();
            }
        }

        return serverFlags;
    }

    /**
     * The runnable is posted rather than run, so the constructor returns before any request
     * starts. The fetch itself runs in the background and reports to completedResponse on this
     * object.
     */
    private void fetchServerFlags() {
        Runnable serverFlagsRunnable = new Runnable() {
            @Override
            public void run() {
                // delay 1 second before fetching server flags.
                if (useNewAuth) {
                    ShopBeaconSDKAPI.ServerFlagsRequestV2 item = new ShopBeaconSDKAPI.ServerFlagsRequestV2();
                    apiManager.fetchInBackground(item, ServerFlags.this, true, Priority.StartingPriority.MEDIUM, CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);

                } else {
                    ShopBeaconSDKAPI.ServerFlagsRequest item = new ShopBeaconSDKAPI.ServerFlagsRequest();
                    apiManager.fetchInBackground(item, ServerFlags.this, true, Priority.StartingPriority.MEDIUM, CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);

                }
            }
        };
        // The delay is in milliseconds, so 1000 gives the one-second wait named inside the
        // runnable.
        mainHandler.postDelayed(serverFlagsRunnable, 1000);
    }

    /**
     * EventLogger reads this to choose between LogBeaconEventRequestV2 and LogBeaconEventRequest.
     */
    public boolean shouldUseNewAuth(){ return this.useNewAuth; }

    @NonNull
    @Override
    public ShopBeaconSDKAPI.ServerFlags getServerFlags() {
        return serverFlags;
    }

    /*
     * The server flags carry no settings for these, so they keep the SDK's defaults: no
     * experimental battery mode, no forced location and no WiFi scanning.
     */
    @Override
    public boolean isExperimentalBatteryImprovementEnabled() {
        return false;
    }

    @Override
    public LatLng getForcedLocation() {
        return null;
    }

    @Override
    public boolean isWiFiEnabledInForeground() {
        return false;
    }

    @Override
    public boolean isWiFiEnabledInBackground() {
        return false;
    }

    @Override
    public boolean isWiFiScanningEnabledWithoutGeofencing() {
        return false;
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // ignored
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        // A failed or empty response leaves the current flags in place, whether defaults or an
        // earlier server copy. A success swaps in the response's flags object as is, and
        // EventLogger's next queue-limit check reads it.
        if (response.success && null != response.responseData) {
            ShopBeaconSDKAPI.ServerFlagsResponse serverFlagsResponse = (ShopBeaconSDKAPI.ServerFlagsResponse) response.responseData;
            this.serverFlags = serverFlagsResponse.flags;
        }
    }

}
