package com.melmetro.app.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.persistence.AsyncPersistentStringQueue;
import com.melmetro.app.util.AsyncTaskUtils;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fires tracking pixels with a cap on concurrent requests; URLs that cannot go out at once are
 * stored in a disk-backed queue and drained on foreground, on queue load from disk, and after each
 * request finishes.
 */
public class TrackingUrlManager implements AsyncPersistentStringQueue.IAsyncPersistentQueueCallback, INotificationObserver {
    private final static String QUEUE_FILE_NAME = "TrackingUrlQueue.dat";
    private final static int DEFAULT_MAX_CONCURRENT_TRACKING_URL_REQUESTS = 5;
    private final static int MILLIS_CONNECTION_TIMEOUT = 5000;
    private final static int MILLIS_SOCKET_TIMEOUT = 30000;

    private SKLogger logger;
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    private SKConnectivityManager connectivityManager;
    /**
     * Touched on the caller's thread and in onPostExecute; the count stays correct only if
     * sendTrackingUrl runs on the main thread too.
     */
    private int numRequestsInProgress;
    private AsyncPersistentStringQueue asyncPersistentStringQueue;
    private DeviceInfo deviceInfo;
    private ArrayList<String> defaultPixelUrlRandomNumberStrings;
    private ArrayList<String> defaultPixelUrlAdvertisingIdStrings;

    public static enum TrackingUrlTaskResultType {
        SUCCESS,
        INVALID_URL,
        REQUEST_TIMED_OUT,
        OTHER
    }

    public static class TrackingUrlTaskResult {
        public TrackingUrlTaskResultType type;
        public int responseCode;
    }

    public TrackingUrlManager(SKLogger logger,
                              ClientFlagsManager clientFlagsManager,
                              NotificationCenter notificationCenter,
                              SKConnectivityManager connectivityManager,
                              Context context,
                              DeviceInfo deviceInfo) {
        this.logger = logger;
        this.clientFlagsManager = clientFlagsManager;
        this.notificationCenter = notificationCenter;
        this.connectivityManager = connectivityManager;
        this.deviceInfo = deviceInfo;
        // Foregrounding triggers a drain of queued URLs; destroy removes this observer.
        notificationCenter.addObserver(this, "AppActivityManagerAppForegroundedEvent");
        asyncPersistentStringQueue = new AsyncPersistentStringQueue(context, QUEUE_FILE_NAME, this);
        defaultPixelUrlRandomNumberStrings = new ArrayList<String>();
        // Used when the ClientFlags don't list any random number placeholders
        defaultPixelUrlRandomNumberStrings.add("[timestamp]");
        defaultPixelUrlAdvertisingIdStrings = new ArrayList<String>();
    }

    public void destroy() {
        notificationCenter.removeObserver(this);
    }

    // Gets the maximum number of requests (Tracking URLs) allowed
    // to be going out at one time.  This is set by ClientFlags, or, if no
    // value is present there, is DEFAULT_MAX_CONCURRENT_TRACKING_URL_REQUESTS.
    private int getDefaultMaxConcurrentTrackingUrlRequests() {
        Integer maxConcurrentTrackingUrlRequests = clientFlagsManager.clientFlags.maxConcurrentTrackingUrlRequests;
        if (maxConcurrentTrackingUrlRequests != null) {
            return maxConcurrentTrackingUrlRequests;
        }
        return DEFAULT_MAX_CONCURRENT_TRACKING_URL_REQUESTS;
    }

    // Sends the given tracking string immediately if a connection is available (and the
    // max number of tracking URL requests has not been reached); otherwise, the tracking
    // string is queued up for later.
    public void sendTrackingUrl(String trackingUrl) {
        if (trackingUrl != null) {
            // Placeholders are filled before queuing, so a queued URL keeps the random value and
            // advertising id it got when first sent.
            String formattedUrl = formatUrl(trackingUrl);
            int maxConcurrentTrackingUrlRequests = getDefaultMaxConcurrentTrackingUrlRequests();
            // Offline or at the cap, the URL is queued; a null URL is ignored.
            if (connectivityManager.isNetworkConnected() && numRequestsInProgress < maxConcurrentTrackingUrlRequests) {
                numRequestsInProgress++;
                TrackingUrlTask trackingUrlTask = new TrackingUrlTask(formattedUrl);
                AsyncTaskUtils.executeOnDefaultExecutor(trackingUrlTask);
            } else {
                asyncPersistentStringQueue.addString(formattedUrl);
            }
        }
    }

    private String formatUrl(String trackingUrl) {
        // An empty or missing flag list falls back to the defaults, so "[timestamp]" is always
        // replaced and no advertising id is substituted unless flags list placeholders.
        ArrayList<String> pixelTrackingRandomNumberStrings =
                (clientFlagsManager.clientFlags.pixelUrlRandomNumberStrings == null ||
                        clientFlagsManager.clientFlags.pixelUrlRandomNumberStrings.isEmpty()) ?
                        defaultPixelUrlRandomNumberStrings : (ArrayList<String>) clientFlagsManager.clientFlags.pixelUrlRandomNumberStrings;
        ArrayList<String> pixelTrackingAdvertisingIdStrings =
                (clientFlagsManager.clientFlags.pixelUrlAdvertisingIdStrings == null ||
                        clientFlagsManager.clientFlags.pixelUrlAdvertisingIdStrings.isEmpty()) ?
                        defaultPixelUrlAdvertisingIdStrings : (ArrayList<String>) clientFlagsManager.clientFlags.pixelUrlAdvertisingIdStrings;
        String formattedUrl = trackingUrl;
        for (String pixelTrackingRandomNumberString : pixelTrackingRandomNumberStrings) {
            // Every occurrence of a placeholder gets the same random value, for example
            // "a=[timestamp]&b=[timestamp]" becomes "a=0.42&b=0.42".
            formattedUrl = formattedUrl.replace(pixelTrackingRandomNumberString, String.valueOf(Math.random()));
        }
        for (String pixelTrackingAdvertisingIdString : pixelTrackingAdvertisingIdStrings) {
            formattedUrl = formattedUrl.replace(pixelTrackingAdvertisingIdString, deviceInfo.getAdvertisingInfo().advertisingId);
        }
        return formattedUrl;
    }

    // Used to maybe handle the next Tracking URL -- will only send the next Tracking URL if the
    // device has a connection and the current load of Tracking URL requests do not exceed the
    // maximum number.  If either condition is no longer true, this method takes no action.  If
    // both conditions are met, the method continues to send Tracking URLs from the queue until
    // both conditions are no longer true or until the Tracking URL queue is empty.
    private void maybeHandleNextTrackingUrl() {
        if (connectivityManager.isNetworkConnected()) {
            int maxConcurrentTrackingUrlRequests = getDefaultMaxConcurrentTrackingUrlRequests();
            // Popping stops at the cap or when the queue is empty, so one call may start several
            // requests.
            while (numRequestsInProgress < maxConcurrentTrackingUrlRequests) {
                String nextTrackingUrl = asyncPersistentStringQueue.popString();
                if (nextTrackingUrl == null) {
                    return;
                }
                // Incremented before the task runs and decremented in onPostExecute, keeping the
                // count equal to tasks in flight.
                numRequestsInProgress++;
                TrackingUrlTask trackingUrlTask = new TrackingUrlTask(nextTrackingUrl);
                AsyncTaskUtils.executeOnDefaultExecutor(trackingUrlTask);
            }
        }
    }

    // An AsyncTask used to send the given tracking URL to the server.  Also tells the {@link
    // TrackingUrlManager} when to handle the next tracking request.
    private class TrackingUrlTask extends AsyncTask<Object, TrackingUrlTaskResult, TrackingUrlTaskResult> {
        private String trackingUrl;

        public TrackingUrlTask(String trackingUrl) {
            this.trackingUrl = trackingUrl;
        }

        @Override
        protected TrackingUrlTaskResult doInBackground(Object... arg0) {
            InputStream is = null;
            HttpURLConnection urlConnection = null;
            TrackingUrlTaskResult trackingUrlResult = new TrackingUrlTaskResult();
            trackingUrlResult.type = TrackingUrlTaskResultType.SUCCESS;
            try {
                // A response code is recorded when available; non-success codes are still reported
                // as SUCCESS unless an exception is thrown.
                URL url = new URL(trackingUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(MILLIS_CONNECTION_TIMEOUT);
                urlConnection.setReadTimeout(MILLIS_SOCKET_TIMEOUT);
                urlConnection.connect();
                trackingUrlResult.responseCode = urlConnection.getResponseCode();
                is = urlConnection.getInputStream();
            } catch (MalformedURLException mue) {
                // SocketTimeoutException is an IOException, so it must be caught before the
                // general IOException branch.
                trackingUrlResult.type = TrackingUrlTaskResultType.INVALID_URL;
            } catch (SocketTimeoutException ste) {
                trackingUrlResult.type = TrackingUrlTaskResultType.REQUEST_TIMED_OUT;
            } catch (IOException ioe) {
                trackingUrlResult.type = TrackingUrlTaskResultType.OTHER;
                try {
                    trackingUrlResult.responseCode = urlConnection.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                is = urlConnection.getErrorStream();
                trackingUrlResult.type = TrackingUrlTaskResultType.OTHER;
            } finally {
                // The stream and connection are released on every path, including failures.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.e(TrackingUrlManager.class.getName(), e.toString());
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return trackingUrlResult;
        }

        @Override
        protected void onPostExecute(TrackingUrlTaskResult trackingUrlResult) {
            // decrement the number of in progress requests
            numRequestsInProgress--;

            // try to handle the next tracking url request
            maybeHandleNextTrackingUrl();

            // if unsuccessful, call the logger to log persistently
            if (trackingUrlResult.type != TrackingUrlTaskResultType.SUCCESS) {
                final SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
                clientLogRecord.trackingUrl = trackingUrl;
                clientLogRecord.statusCode = trackingUrlResult.responseCode;
                clientLogRecord.trackingUrlFailureReason = getTrackingUrlFailureReason(trackingUrlResult.type);
                logger.logPersistentEvent(clientLogRecord);
            }
        }
    }

    // Used to convert TrackingUrlTaskResultType to the failure reason code logged in ClientLogRecord
    private int getTrackingUrlFailureReason(TrackingUrlTaskResultType trackingUrlTaskResultType) {
        // INVALID_URL maps to 1, REQUEST_TIMED_OUT to 3, and any other type to 4.
        switch (trackingUrlTaskResultType) {
            case INVALID_URL:
                return 1;
            case REQUEST_TIMED_OUT:
                return 3;
            default:
                return 4;
        }
    }

    // Handles the notification center callback when the app foregrounds.
    @Override
    public void onNotification(String event, HashMap<String, Object> arguments) {
        maybeHandleNextTrackingUrl();
    }
    // Part of the {@link IAsyncPersistentQueueCallback} interface
    @Override
    public void queueUpdatedFromDisk() {
        // Once the queue has loaded from disk, URLs saved in an earlier session can be sent.
        maybeHandleNextTrackingUrl();
    }
}
