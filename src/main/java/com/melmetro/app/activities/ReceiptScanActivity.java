/*
 * Hosts the receipt scan screen and collects the chain, chosen product families, offer bundles and
 * fraud flags that the screen sets through the ReceiptScanController interface, then uploads the
 * cached receipt images. startUpload checks those inputs, shows a progress dialog and queues a
 * ReceiptSubmitTask on a single-thread executor shared by all instances. The task Base64-encodes
 * each cached image file, builds a SubmitReceiptScanRequest and submits it with
 * ReceiptSubmitCallback. The callback moves the response to the UI thread, where
 * handleSubmitResponse reports success or shows an error dialog, then dismisses the progress
 * dialog and tells the top screen the upload finished. Task and callback hold the activity only
 * through weak references.
 */
package com.melmetro.app.activities;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import receiptscan.ReceiptScanCallback;
import receiptscan.ReceiptScanController;
import com.melmetro.app.R;
import com.melmetro.app.application.CrashlyticsLogger;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.ExternalProviderInfo;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanRequest;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse;
import com.melmetro.app.ui.receipts.ReceiptScanBlinkScreen;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.receipts.ReceiptScanImageCache;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import android.util.Base64;
import app.api.FetchResultListener;
import network.ApiResponse2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity that hosts the receipt scan screen and uploads the captured receipt images.
 */
public class ReceiptScanActivity extends MultiScreenActivity implements ReceiptScanController {
    public static final String TAG = "ReceiptScanActivity";
    /**
     * KEY_CHAIN_ID and KEY_PRODUCT_FAMILY_IDS are the parameter keys of the EVENT_UPLOADED
     * notification posted after a successful submit.
     */
    public static final String KEY_CHAIN_ID = "paramChainId";
    public static final String KEY_PRODUCT_FAMILY_IDS = "paramProductFamilyIds";
    public static final String EVENT_AWARDED = "EventReceiptScanAwarded";
    public static final String EVENT_UPLOADED = "EventReceiptScanUploaded";
    public static final String EVENT_DECLINED = "EventReceiptScanDeclined";

    public String chainId;
    public Collection<String> selectedProductFamilyIds;
    public Collection<String> selectedOfferBundleIds;
    /**
     * Set by startUpload and cleared by dismissProgressDialog. isUploading treats a non-null
     * dialog as an upload in flight, and volatile makes the change visible to other threads.
     */
    public volatile ProgressDialog progressDialog = null;

    public Boolean fraudulent;
    public Boolean duplicate;
    public ExternalProviderInfo externalProviderInfo;

    public String location;
    public ReceiptSubmitCallback callback;

    /**
     * fileLock serializes image file reads in submit tasks; uploadLock guards the check-then-start
     * sequence in startUpload.
     */
    public final Object fileLock = new Object();
    public final Object uploadLock = new Object();

    /**
     * Runs receipt submit tasks one at a time.
     */
    public static final ExecutorService submitExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void handleOnCreate() {
        super.handleOnCreate();
        // One callback per activity, reused by every upload this activity starts.
        callback = new ReceiptSubmitCallback(this);
        // Keeps the layout stable when the system bars change and paints the status bar black
        // behind the scan screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(getColor(R.color.black));
    }

    public final void unregisterImageListener() {
        // finish calls this, so this activity's cached images are dropped whether the upload
        // succeeded, failed or never started.
        ReceiptScanImageCache.getInstance().clearCache(this);
    }

    public final void dismissProgressDialog() {
        // Skipped once the activity is destroyed; in that case the field keeps its dialog.
        if (!isDestroyed() && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns true if there are any active uploads associated with this activity.
     *
     * @return true if uploads exist, else false.
     */
    @Override
    public boolean isUploading() {
        return progressDialog != null;
    }

    @Override
    public void setChainId(String chainId) {
        // A null or empty chain ID is ignored and any earlier value kept; the product family and
        // offer bundle setters likewise ignore null.
        if (TextUtils.isEmpty(chainId)) {
            return;
        }
        this.chainId = chainId;
    }

    @Override
    public void setSelectedProductFamilyIds(Collection<String> selectedProductFamilyIds) {
        if (selectedProductFamilyIds != null) {
            this.selectedProductFamilyIds = selectedProductFamilyIds;
        }
    }

    @Override
    public void setSelectedOfferBundleIds(Collection<String> selectedOfferBundleIds) {
        if (selectedOfferBundleIds != null) {
            this.selectedOfferBundleIds = selectedOfferBundleIds;
        }
    }

    @Override
    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        this.location = location;
    }

    @Override
    public void setFraudulent(Boolean fraudulent) {
        this.fraudulent = fraudulent;
    }

    @Override
    public void setDuplicate(Boolean duplicate) {
        this.duplicate = duplicate;
    }

    @Override
    public void setExternalProviderInfo(ExternalProviderInfo externalProviderInfo) {
        this.externalProviderInfo = externalProviderInfo;
    }

    /**
     * ReceiptScanActivity does not store a callback; this always throws.
     *
     * @param callback ignored
     */
    @Override
    public void setCallback(ReceiptScanCallback callback) {
        throw new IllegalArgumentException("ReceiptScreenActivity does not store a callback. Handle this exception" +
                " if you understand that your callback will not be set and are okay with that situation. Otherwise, you might" +
                " be calling the wrong thing.");
    }

    /**
     * Kick off the upload of the captured images and show a dialog to the user while the upload is in progress.
     * @return true if an upload was started
     */
    @Override
    public boolean startUpload() {
        // An upload starts only when none is running, a chain ID is set and product families were
        // chosen; for example, a null chainId returns false without reading the cache.
        if (!isUploading() && !TextUtils.isEmpty(chainId) && selectedProductFamilyIds != null) {
            synchronized (uploadLock) {
                // Checked again under uploadLock, so two calls that both passed the outer check
                // cannot both start an upload.
                if (isUploading()) {
                    return false;
                }
                // An empty image cache shows no dialog and queues no task.
                if (ReceiptScanImageCache.getInstance().getImages(this).size() <= 0) {
                    // nothing to upload.
                    return false;
                }

                // Show a dialog to the user while performing the upload.
                try {
                    // Assigning the dialog makes isUploading report true, so further calls are
                    // refused until it is dismissed.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.receipt_scan_screen_uploading_receipt));
                    progressDialog.show();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // The top screen is told the upload started only if it implements
                // ReceiptScanCallback.
                if (getTopScreen() instanceof ReceiptScanCallback) {
                    ((ReceiptScanCallback) getTopScreen()).onUploadStarted();
                }
                // The shared single-thread executor runs submit tasks one after another, even
                // across activity instances.
                submitExecutor.execute(new ReceiptSubmitTask(callback, this));
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the cached receipt images, Base64 encodes them and submits them on a background thread.
     */
    public static class ReceiptSubmitTask implements Runnable {
        public final ReceiptSubmitCallback callback;
        /**
         * Held weakly so a queued task does not keep a finished activity alive; if the activity
         * has been collected, run does nothing.
         */
        public WeakReference<ReceiptScanActivity> activityRef;

        public ReceiptSubmitTask(ReceiptSubmitCallback callback, ReceiptScanActivity messagingActivity) {
            this.callback = callback;
            this.activityRef = new WeakReference<>(messagingActivity);
        }

        /**
         * Reads a file as a Base64 String.
         * @param file The file to read in.
         * @return A String representing the image file, or null if the activity is gone.
         */
        public final String readImageAsString(File file) {
            if (activityRef != null) {
                ReceiptScanActivity activity = activityRef.get();
                if (activity != null) {
                    synchronized (activity.getFileLock()) {
                        // Holding the activity's fileLock keeps file reads one at a time. The
                        // whole file is read into one array, NO_WRAP keeps the Base64 text on a
                        // single line, and an IOException is rethrown unchecked.
                        int size = (int) file.length();
                        byte[] bytes = new byte[size];
                        String.format(Locale.US, "Reading %d byte file.", size);
                        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                            buf.read(bytes, 0, bytes.length);
                            return new String(Base64.encode(bytes, Base64.NO_WRAP), StandardCharsets.US_ASCII);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void run() {
            if (activityRef != null) {
                ReceiptScanActivity activity = activityRef.get();
                if (activity != null) {
                    // Runs off the UI thread. Chosen IDs arrive as strings and are parsed with
                    // Long.valueOf, so "42" becomes 42L and a non-numeric ID throws
                    // NumberFormatException before any request is sent.
                    List<File> cached = ReceiptScanImageCache.getInstance().getImages(activity.getApplicationContext());
                    Iterator chosenItr = activity.getSelectedProductFamilyIds().iterator();
                    List<Long> chosenIds = new ArrayList<>();
                    while (chosenItr.hasNext()) {
                        chosenIds.add(Long.valueOf((String) chosenItr.next()));
                    }
                    Iterator offersItr;
                    List<Long> offerIds = new ArrayList<>();
                    // Offer bundle IDs are parsed the same way; when none were chosen, the request
                    // field is set to null further down instead of an empty list.
                    if (!activity.getSelectedOfferBundleIds().isEmpty()) {
                        offersItr = activity.getSelectedOfferBundleIds().iterator();
                        while (offersItr.hasNext()) {
                            offerIds.add(Long.valueOf((String) offersItr.next()));
                        }
                    }
                    List<String> readCachedFiles = new ArrayList<>(cached.size());
                    for (File file : cached) {
                        readCachedFiles.add(readImageAsString(file));
                        // Logs the encoded length of each image as it is read.
                        CrashlyticsLogger.logTagged(TAG, String.format(Locale.US, "Read to a %d char string.", readCachedFiles.get(readCachedFiles.size() - 1).length()));
                    }

                    SubmitReceiptScanRequest requestObject = new SubmitReceiptScanRequest();
                    requestObject.chainId = activity.getChainId();
                    requestObject.externalProviderInfo = activity.getExternalProviderInfo();
                    // A single width and height, the cache's last recorded size, is sent for all
                    // images in the request.
                    requestObject.imageWidth = ReceiptScanImageCache.getInstance().getLastWidth();
                    requestObject.imageHeight = ReceiptScanImageCache.getInstance().getLastHeight();
                    requestObject.imageDataList = readCachedFiles;
                    requestObject.numberOfReceiptImages = readCachedFiles.size();
                    requestObject.selectedProductFamilyIds = chosenIds;
                    requestObject.selectedOfferBundleIds = offerIds.isEmpty() ? null : offerIds;

                    requestObject.isDuplicate = activity.isDuplicate();
                    requestObject.isFraudulent = activity.isFraudulent();

                    // The response comes back through callback, which hands it to the UI thread.
                    SKAPIRetrofit.submitReceiptScan(requestObject, callback);
                }
            }
        }
    }

    public final void handleSubmitResponse(IAPIObject requestObject, ApiResponse2 apiResponse) {
        SubmitReceiptScanResponse response = (SubmitReceiptScanResponse) apiResponse.data;
        // Success needs a parsed response with status 0. For example, status 1 counts as a
        // failure: it shows an error dialog but still cancels the reminder alarm.
        boolean success = (response != null) && response.status == 0;
        if (success) {
            // Chosen IDs are read back from the request and turned into strings for the scan-info
            // fetch and the upload notification.
            List<String> ssListofChosenIds = new ArrayList<>();
            for (Long item : ((SubmitReceiptScanRequest) requestObject).selectedProductFamilyIds) {
                ssListofChosenIds.add(item.toString());
            }
            screenGlobals.offlineScanManager.fetchProductScanInfos(ssListofChosenIds);

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put(KEY_CHAIN_ID, chainId);
            eventData.put(KEY_PRODUCT_FAMILY_IDS, ssListofChosenIds);
            screenGlobals.notificationCenter.postNotificationWithParams(EVENT_UPLOADED, eventData);

            // Analytics event
            Map<String, Object> analyticsEventData = new HashMap<>();
            analyticsEventData.put("Chain ID", chainId);
            LoggerManager.getInstance().getEventLogger().logEventTypeAsync(Area.SCAN.getValue(), null, 600007, analyticsEventData);

            // A successful upload cancels the pending receipt scan reminder and closes the
            // activity.
            screenGlobals.alarmScheduler.cancelAlarm("receipt_scan_reminder");

            finish();
        } else {
            // there is an error
            if (response != null && !TextUtils.isEmpty(response.errorMessage)) {
                // A server error message is shown when present, and dismissing that dialog
                // finishes the activity. The generic message only closes its dialog and leaves the
                // user on the scan screen.
                screenGlobals.dialogsManager.createDialog(false,
                        getString(R.string.common_alert_sorry),
                        response.errorMessage,
                        getString(R.string.common_alert_ok),
                        activityRef -> onAlertDismissed(activityRef),
                        null);
            } else {
                screenGlobals.dialogsManager.createDialog(false,
                        getString(R.string.common_alert_sorry),
                        getString(R.string.common_alert_generic),
                        getString(R.string.common_alert_ok),
                        SKDialogFragment::dismissDialog,
                        null);
            }

            if (response != null && response.status == 1) {
                screenGlobals.alarmScheduler.cancelAlarm("receipt_scan_reminder");
            }
        }
        // Runs on both paths, so isUploading turns false and a failed upload can be retried.
        dismissProgressDialog();
        // onUploadFinished receives true only when both the transport and the response status
        // report success.
        if (getTopScreen() instanceof ReceiptScanCallback) {
            ((ReceiptScanCallback)getTopScreen()).onUploadFinished(apiResponse.success && success);
        }
    }

    /**
     * The alert's reference argument is ignored; dismissal always finishes the activity.
     */
    private void onAlertDismissed(WeakReference alertRef) {
        finish();
    }

    /**
     * Forwards background API responses to the UI thread of the activity.
     */
    public static class ReceiptSubmitCallback implements FetchResultListener {
        public WeakReference<ReceiptScanActivity> activityRef;

        public ReceiptSubmitCallback(ReceiptScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(IAPIObject requestObject, ApiResponse2 apiResponse) {
            // The response is dropped if the activity is gone. Otherwise handleSubmitResponse runs
            // on the UI thread, because it works with dialogs and screens.
            if (activityRef == null) {
                return;
            }
            final ReceiptScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> forwardResponse(activity, requestObject, apiResponse));
        }

        public static void forwardResponse(ReceiptScanActivity activity, IAPIObject requestObject, ApiResponse2 apiResponse) {
            activity.handleSubmitResponse(requestObject, apiResponse);
        }

        @Override
        public void onFailure(final IAPIObject requestObject, final ApiResponse2 apiResponse) {
        }
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    public static Class getScanScreenClass() {
        // Picks ReceiptScanBlinkScreen when FeatureFlagHelper.isBlinkOcrEnabled() is true and
        // ReceiptScanScreen otherwise; isReceiptScanScreen accepts either class.
        if (FeatureFlagHelper.isBlinkOcrEnabled()) {
            return ReceiptScanBlinkScreen.class;
        } else {
            return ReceiptScanScreen.class;
        }
    }

    public static boolean isReceiptScanScreen(Class screenClass) {
        return (screenClass == ReceiptScanScreen.class || screenClass == ReceiptScanBlinkScreen.class);
    }

    private Object getFileLock() {
        return fileLock;
    }

    @Override
    public void finish() {
        // Every exit, including success and a dismissed error alert, clears this activity's cached
        // images before the activity closes.
        unregisterImageListener();
        super.finish();
    }

    /**
     * These private getters are read by ReceiptSubmitTask, which as a nested class may call
     * private members of the activity.
     */
    private Collection<String> getSelectedProductFamilyIds() {
        return selectedProductFamilyIds;
    }

    private Collection<String> getSelectedOfferBundleIds() {
        return selectedOfferBundleIds;
    }

    private String getChainId() {
        return chainId;
    }

    private Boolean isDuplicate() {
        return duplicate;
    }

    private Boolean isFraudulent() {
        return fraudulent;
    }

    private ExternalProviderInfo getExternalProviderInfo() {
        return externalProviderInfo;
    }
}
