package com.melmetro.app.products;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Handler;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.offline.IOfflineDataCategorySyncCallback;
import com.melmetro.app.offline.IReadOfflineCategoryFromDiskCallback;
import com.melmetro.app.offline.OfflineDataStore;
import com.melmetro.app.overlays.OfflineScanOverlay;
import com.melmetro.app.overlays.OverlaysManager;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosRequest;
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosResponse;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.ProductsRecordScanErrorsRequest;
import com.melmetro.app.fetchers.api.skapi.ProductsScanRequestV3;
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response;
import com.melmetro.app.fetchers.api.skapi.ScanError;

public class ScanDataSource implements IReadOfflineCategoryFromDiskCallback, IOfflineDataCategorySyncCallback, INotificationObserver, ILocationCallback, IAPICallback {
    private OfflineDataStore offlineDataStore;
    private NotificationCenter notificationCenter;
    private LocationNotifier locationNotifier;
    private APIManager apiManager;
    private ClientFlagsManager clientFlagsManager;
    private AwardsManager awardsManager;
    private UserAccount userAccount;
    private SKLogger logger;
    private AlertViewFactory alertViewFactory;

    public static final String SCANS_UPDATED_EVENT = "scansUpdatedEvent";
    public static final String SCAN_CLIENT_SIDE_VALIDATION_ERROR_WITH_STATUS = "scanErrorWithStatus";
    public static final String SCAN_ERROR_STATUS_KEY = "scanErrorStatusKey";
    public static final String SCAN_RESPONSE_COMPLETED = "scanResponseCompleted";
    public static final String SCAN_RESPONSE_FAILURE = "scanResponseFailure";
    public static final String SCAN_RESPONSE_KEY = "scanResponseKey";
    public static final String OFFLINE_SCAN_READY = "offlineScanReady";
    public static final String OFFLINE_SCAN_ENQUEUED = "offlineScanEnqueued";

    // Maps barcodes to arrays of product family ids of products that carry the barcode
    private HashMap<String, ArrayList<String>> barcodesToProductFamilyIds;
    // Maps chain ids to arrays of product family ids of products for which the chain has scan info
    private HashMap<String, ArrayList<String>> chainIdsToProductFamilyIds;
    // Maps product family ids to their scan info
    private HashMap<String, ProductScanInfo> productFamilyIdsToScanInfos;
    // Maps product family ids to their entities
    private HashMap<String, OfflineDataEntity> productFamilyIdsToEntities;
    // An array of all of the scan errors that have been reported to the client side
    private ArrayList<ScanError> scanErrors;

    // The record scan errors request
    private ProductsRecordScanErrorsRequest errorRequest;
    // The scanning request
    private ProductsScanRequestV3 scanRequest;
    // The last time that we scanned (used for client side scanning rate limiting)
    private long lastScanTimeMs;
    // The progress dialog that we use while validating the scan barcode
    private ProgressDialog validatingScanDialog;
    // The get scan info requests that we have made to fetch the info for certain products on demand
    private ArrayList<GetProductScanInfosRequest> getProductScanInfosRequests;

    public ScanDataSource(OfflineDataStore offlineDataStore, NotificationCenter notificationCenter,
                          LocationNotifier locationNotifier, APIManager apiManager,
                          ClientFlagsManager clientFlagsManager, AwardsManager awardsManager,
                          UserAccount userAccount, AlertViewFactory alertViewFactory, SKLogger logger) {
        this.offlineDataStore = offlineDataStore;
        this.notificationCenter = notificationCenter;
        this.locationNotifier = locationNotifier;
        this.apiManager = apiManager;
        this.clientFlagsManager = clientFlagsManager;
        this.awardsManager = awardsManager;
        this.userAccount = userAccount;
        this.logger = logger;
        this.alertViewFactory = alertViewFactory;

        notificationCenter.addObserver(this, "AppActivityManagerSessionStartEvent");
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "offlineScanSucceeded");

        barcodesToProductFamilyIds = new HashMap<String, ArrayList<String>>();
        chainIdsToProductFamilyIds = new HashMap<String, ArrayList<String>>();
        productFamilyIdsToScanInfos = new HashMap<String, ProductScanInfo>();
        productFamilyIdsToEntities = new HashMap<String, OfflineDataEntity>();
        scanErrors = new ArrayList<ScanError>();
        lastScanTimeMs = 0L;
        getProductScanInfosRequests = new ArrayList<GetProductScanInfosRequest>();

        // Execute the start of the load on the next tick
        Handler h = new Handler();
        // Posting with zero delay runs startLoad after the constructor returns, so callbacks from
        // the store do not reach a partially set up caller.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoad();
            }
        }, 0);
    }

    /**
     * Also cancels the active scan and error requests through clearStateOnScreenDestroyed and
     * wipes category 5 from the offline store.
     */
    public void clear() {
        clearStateOnScreenDestroyed();
        this.offlineDataStore.clearCategory(5);
        barcodesToProductFamilyIds.clear();
        chainIdsToProductFamilyIds.clear();
        productFamilyIdsToScanInfos.clear();
        productFamilyIdsToEntities.clear();
        scanErrors.clear();
        lastScanTimeMs = 0L;
        for (GetProductScanInfosRequest getProductScanInfosRequest : getProductScanInfosRequests) {
            this.apiManager.cancel(getProductScanInfosRequest, this);
        }
        getProductScanInfosRequests.clear();
    }

    /**
     * Cancels the pending scan and error requests and drops the dialog reference, so no response
     * handling reaches a destroyed screen; scanErrors is kept for a later send.
     */
    public void clearStateOnScreenDestroyed() {
        this.apiManager.cancel(scanRequest, this);
        this.apiManager.cancel(errorRequest, this);
        scanRequest = null;
        errorRequest = null;
        validatingScanDialog = null;
    }

    public ArrayList<String> getChainIds() {
        return new ArrayList<String>(chainIdsToProductFamilyIds.keySet());
    }

    public boolean hasScanInfos() {
        return !productFamilyIdsToScanInfos.isEmpty();
    }

    /**
     * Returns scan infos for one chain with duplicates removed; an unknown chain gives an empty
     * list, and order is not preserved.
     */
    public ArrayList<ProductScanInfo> getScanInfosForChain(String chainId) {
        HashSet<ProductScanInfo> scanInfos = new HashSet<ProductScanInfo>();
        if (chainIdsToProductFamilyIds.containsKey(chainId)) {
            for (String productFamilyId : chainIdsToProductFamilyIds.get(chainId)) {
                if (productFamilyIdsToScanInfos.containsKey(productFamilyId)) {
                    scanInfos.add(productFamilyIdsToScanInfos.get(productFamilyId));
                }
            }
        }
        return new ArrayList<ProductScanInfo>(scanInfos);
    }

    public ProductScanInfo getScanInfoForProductFamilyId(String productFamilyId) {
        if (productFamilyIdsToScanInfos.containsKey(productFamilyId)) {
            return productFamilyIdsToScanInfos.get(productFamilyId);
        } else {
            return null;
        }
    }

    // Returns the scan info for a particular barcode string if it exists
    // Caveats: 0 will be cropped out from the start of the string
    public ProductScanInfo getScanInfoForBarcodeAndProductFamilyId (String barcode, String productFamilyId) {
        // Remove all of the leading 0's from the original barcode
        String strippedBarcode = barcode.replaceFirst("^0*", "");
        // Only bother trying to find a scan info for a product family id that we have ScanInfo for
        if (!productFamilyIdsToScanInfos.containsKey(productFamilyId)) {
            return null;
        } else {
            // First, try to match non-wildcard barcodes
            ProductScanInfo scanInfo = getScanInfoForBarcodeAndProductFamilyIdHelper(strippedBarcode, productFamilyId);
            if (scanInfo != null) {
                return scanInfo;
            } else {
                // Wildcard matching: try each prefix of the barcode followed by "*"
                for (int i = 0; i <= strippedBarcode.length(); i++) {
                    String currBarcode = strippedBarcode.substring(0, i) + "*";
                    scanInfo = getScanInfoForBarcodeAndProductFamilyIdHelper(currBarcode, productFamilyId);
                    if (scanInfo != null) {
                        return scanInfo;
                    }
                }
                return null;
            }
        }
    }

    // Takes in an array of product family ids and fetches their scan info data (updates downloaded asynchronously)
    public void fetchScanInfos(ArrayList<String> productFamilyIds) {
        // There must be some input
        if (productFamilyIds != null && !productFamilyIds.isEmpty()) {
            GetProductScanInfosRequest getProductScanInfosRequest = new GetProductScanInfosRequest();
            getProductScanInfosRequest.productFamilyIds = productFamilyIds;
            getProductScanInfosRequests.add(getProductScanInfosRequest);
            this.apiManager.fetch(getProductScanInfosRequest, this);
        }
    }

    // Syncs the scans data category with the server
    private void syncScans(Integer syncTrigger) {
        ArrayList<Integer> offlineDataCategories = new ArrayList<Integer>();
        offlineDataCategories.add(5);
        this.offlineDataStore.syncOfflineDataCategories(offlineDataCategories, this, syncTrigger);
    }

    // Scanning logic
    // Throws notifications as necessary when errors occur
    public void validateBarcode(String barcode, byte[] scanImage, String productFamilyId, String locationId,
                                String chainId, DeviceInfo deviceInfo,
                                ProgressDialog validatingScanDialog, ProfileInfo profileInfo, AppPreferences appPreferences) {
        // The dialog is kept so receivedResponse can dismiss it when the server replies; each
        // client-side rejection below dismisses it directly.
        this.validatingScanDialog = validatingScanDialog;
        // If there isn't already a scan active, then start scanning
        if (this.scanRequest == null) {
            awardsManager.clearExpiredRequests();

            // Scan rate limiting
            if (System.currentTimeMillis() <= lastScanTimeMs + clientFlagsManager.clientFlags.scanningMinimumIntervalSec * 1000) {
                validatingScanDialog.dismiss();
                recordScanError(barcode, locationId, productFamilyId, 5);

                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put(ScanDataSource.SCAN_ERROR_STATUS_KEY, 5);
                notificationCenter.notifyEvent(ScanDataSource.SCAN_CLIENT_SIDE_VALIDATION_ERROR_WITH_STATUS, args);
                return;
            } else {
                if (barcode == null) {
                    // There must be a barcode to scan
                    return;
                } else {
                    // Compare to the other barcodes that we know about
                    ProductScanInfo scanInfo = getScanInfoForProductFamilyId(productFamilyId);
                    // A product family with no known scan info skips barcode validation entirely
                    // and goes straight to the server; only a known family whose barcodes (exact
                    // or wildcard) do not match is rejected here.
                    if (!(scanInfo == null) && getScanInfoForBarcodeAndProductFamilyId(barcode, productFamilyId) == null) {
                        validatingScanDialog.dismiss();
                        recordScanError(barcode, locationId, productFamilyId, 1);

                        HashMap<String, Object> args = new HashMap<String, Object>();
                        args.put(ScanDataSource.SCAN_ERROR_STATUS_KEY, 1);
                        notificationCenter.notifyEvent(ScanDataSource.SCAN_CLIENT_SIDE_VALIDATION_ERROR_WITH_STATUS, args);
                        return;
                    } else {
                        this.scanRequest = new ProductsScanRequestV3();
                        scanRequest.productFamilyId = productFamilyId;
                        scanRequest.locationId = locationId;
                        scanRequest.chainId = chainId;
                        scanRequest.barcode = barcode;
                        scanRequest.add = deviceInfo.getAdd();
                        scanRequest.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
                        // The birthdate from the profile takes precedence over the one stored in
                        // preferences; if neither is set the field is left unset.
                        if (profileInfo.profile != null && !StringUtils.isEmpty(profileInfo.profile.birthdate)) {
                            scanRequest.userSpecifiedBirthdateMs = DateUtils.parseDate(profileInfo.profile.birthdate).getTime();
                        } else if (!StringUtils.isEmpty(appPreferences.getString("user_birthday"))) {
                            scanRequest.userSpecifiedBirthdateMs = DateUtils.parseDate(appPreferences.getString("user_birthday")).getTime();
                        }

                        // Get location data
                        Location loc = this.locationNotifier.getLastLocation();
                        // A scan is only sent with a location; without one it is recorded as an
                        // error and no request is made, so scanRequest stays null.
                        if (loc != null) {
                            scanRequest.lat = loc.getLatitude();
                            scanRequest.lng = loc.getLongitude();
                            scanRequest.accuracy = (double) loc.getAccuracy();
                            scanRequest.coordTimestamp = loc.getTime();
                            scanRequest.currTimestamp = System.currentTimeMillis();
                            // Scan image data
                            if (clientFlagsManager.clientFlags.sendScanImage) {
                                // Runs only when the flag is set; scanImage must then be non-null
                                // for the encode call.
                                String result = new String(Base64.encode(scanImage));
                                scanRequest.imageData = result;
                            }
                            // Any scan errors recorded earlier are flushed alongside the scan
                            // request.
                            this.apiManager.fetch(scanRequest, this);
                            makeRecordScanErrorsRequest();
                        } else {
                            // A null location means that a location could not be retrieved (error)
                            this.scanRequest = null;
                            validatingScanDialog.dismiss();

                            recordScanError(barcode, locationId, productFamilyId, 2);

                            HashMap<String, Object> args = new HashMap<String, Object>();
                            args.put(ScanDataSource.SCAN_ERROR_STATUS_KEY, 2);
                            notificationCenter.notifyEvent(ScanDataSource.SCAN_CLIENT_SIDE_VALIDATION_ERROR_WITH_STATUS, args);
                        }
                    }
                }
            }
        }
    }

    // Registers a request to record a list of scan errors with the server
    public void makeRecordScanErrorsRequest() {
        // At most one error request is in flight; a copy of scanErrors is sent, so errors recorded
        // while it is pending stay in the list for a later send.
        if (errorRequest == null && !scanErrors.isEmpty()) {
            errorRequest = new ProductsRecordScanErrorsRequest();
            errorRequest.scanErrors = new ArrayList<ScanError>(scanErrors);
            apiManager.fetch(errorRequest, this);
        }
    }

    /**
     * True while an offline scan for this product and the current user is still queued in the
     * awards manager.
     */
    public boolean isPending(String productFamilyId) {
        String productIdentifier = createIdentifier(productFamilyId);
        return awardsManager.containsRequestWithIdentifier(productIdentifier);
    }

    private void startLoad() {
        this.offlineDataStore.getEntitiesForOfflineDataCategory(5, this);
    }

    private String createIdentifier(String productFamilyId) {
        // The identifier changes with the user id, so requests queued for one user are not found
        // for another.
        return "scan:v3:" + userAccount.getUserId() + ":" + productFamilyId;
    }

    // Returns the scan info for a particular barcode string if it exists
    private ProductScanInfo getScanInfoForBarcodeAndProductFamilyIdHelper(String barcode, String productFamilyId) {
        ProductScanInfo scanInfo = null;
        if (barcodesToProductFamilyIds.containsKey(barcode)) {
            ArrayList<String> productFamilyIds = barcodesToProductFamilyIds.get(barcode);
            for (String currId : productFamilyIds) {
                // Only ids that also have scan info count, and only the requested product family
                // is matched.
                if (productFamilyIdsToScanInfos.containsKey(currId) && currId.equals(productFamilyId)) {
                    scanInfo = productFamilyIdsToScanInfos.get(currId);
                    return scanInfo;
                }
            }
        }
        return null;
    }

    // Saves the specified scan error so that we don't lose it
    private void recordScanError(String barcode, String locationId, String productFamilyId, int scanStatus) {
        ScanError scanError = new ScanError();
        scanError.barcode = barcode;
        scanError.locationId = locationId;
        scanError.productFamilyId = productFamilyId;
        scanError.status = scanStatus;
        scanError.clientTimestampMs = System.currentTimeMillis();
        scanErrors.add(scanError);
    }

    // This method makes a log request to the backend with information
    // from the scan request, but for a request that failed
    private void logFailedScanRequest(int httpStatusCode) {
        // Make sure that the scan request that we are recording is still in scope
        if (this.scanRequest != null) {
            SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
            logRecord.eventType = 953;
            logRecord.locationId = scanRequest.locationId;
            logRecord.lat = scanRequest.lat;
            logRecord.lng = scanRequest.lng;
            logRecord.accuracy = scanRequest.accuracy;
            if (scanRequest.currTimestamp != null && scanRequest.coordTimestamp != null) {
                // Age of the location fix at send time, in milliseconds, truncated to int.
                logRecord.coordAge = (int) (scanRequest.currTimestamp - scanRequest.coordTimestamp);
            }
            logRecord.productIds = new ArrayList<String>();
            logRecord.productIds.add(scanRequest.productFamilyId);
            logRecord.httpStatusCode = httpStatusCode;

            this.logger.logPersistentEvent(logRecord);
        }
    }

    /**
     * Entities without scan info are skipped; SCANS_UPDATED_EVENT is sent even when the list is
     * empty.
     */
    private void updateScansFromEntities(ArrayList<OfflineDataEntity> entities) {
        for (OfflineDataEntity entity : entities) {
            if (entity.scanInfo != null) {
                ProductScanInfo scanInfo = entity.scanInfo;

                // Barcode and chain lists are appended to, so an entity for a product family
                // already present adds that id a second time; getScanInfosForChain dedupes through
                // a HashSet.
                for (String barcode : scanInfo.barcodes) {
                    if (barcodesToProductFamilyIds.containsKey(barcode)) {
                        barcodesToProductFamilyIds.get(barcode).add(scanInfo.productFamilyId);
                    } else {
                        ArrayList<String> productFamilyIds = new ArrayList<String>();
                        productFamilyIds.add(scanInfo.productFamilyId);
                        barcodesToProductFamilyIds.put(barcode, productFamilyIds);
                    }
                }

                // A later entity for the same product family replaces the earlier scan info and
                // entity.
                productFamilyIdsToScanInfos.put(scanInfo.productFamilyId, scanInfo);
                productFamilyIdsToEntities.put(scanInfo.productFamilyId, entity);

                // If the entry for this chain ID does not exist, then create it.
                // Else, add ProductFamilyId to chain Id entry of scanInfo.ChainIds
                for (String chainId : scanInfo.chainIds) {
                    if (chainIdsToProductFamilyIds.containsKey(chainId)) {
                        chainIdsToProductFamilyIds.get(chainId).add(scanInfo.productFamilyId);
                    } else {
                        ArrayList<String> productFamilyIds = new ArrayList<String>();
                        productFamilyIds.add(scanInfo.productFamilyId);
                        chainIdsToProductFamilyIds.put(chainId, productFamilyIds);
                    }
                }
            }
        }
        notificationCenter.notifyEvent(SCANS_UPDATED_EVENT);
    }


    @Override
    public void onSyncFinished(int dataCategory, boolean didUpdate) {
        // Only a sync of category 5 that changed data triggers a reread from disk; the reread
        // replaces the maps through onCategoryReadFromDisk.
        if (dataCategory == 5 && didUpdate) {
            offlineDataStore.getEntitiesForOfflineDataCategory(dataCategory, this);
        }
    }

    @Override
    public void onSyncFailed(int dataCategory) {
    }

    @Override
    public void onCategoryReadFromDisk(int category, ArrayList<OfflineDataEntity> entities) {
        // A read from disk replaces the whole in-memory index; the maps are cleared first because
        // updateScansFromEntities only appends.
        barcodesToProductFamilyIds.clear();
        chainIdsToProductFamilyIds.clear();
        productFamilyIdsToScanInfos.clear();
        productFamilyIdsToEntities.clear();
        updateScansFromEntities(entities);
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        switch(eventName) {
            // Syncing waits for a location; if none is known yet this object listens and
            // onLocationReceived performs the sync.
            case "AppActivityManagerSessionStartEvent": {
                Location location = locationNotifier.getLastLocation();
                if (location != null) {
                    syncScans(1);
                } else {
                    // Register for location updates
                    // syncScans will be called once a location is received
                    locationNotifier.registerListener(this);
                }

                makeRecordScanErrorsRequest();
                break;
            }
            case "UserAccountIdChangedEvent": {
                // All cached scan data and pending requests belong to the previous user, so they
                // are dropped before syncing for the new one.
                clear();
                syncScans(4);
                break;
            }
            case "offlineScanSucceeded": {
                // The event args must contain this key with a non-null list, otherwise the loop
                // throws.
                ArrayList<String> productFamilyIds = (ArrayList<String>) args.get("productFamilyIdsKey");
                for (String productFamilyId : productFamilyIds) {
                    if (productFamilyIdsToEntities.containsKey(productFamilyId)) {
                        OfflineDataEntity entity = productFamilyIdsToEntities.get(productFamilyId);
                        // Entities are stored by product family id only when they carry scan info,
                        // so scanInfo is non-null here.
                        entity.scanInfo.barcodeScanCompleted = true;
                        offlineDataStore.setEntity(entity);
                    }
                }

                // If a record scan errors request failed, retry it
                makeRecordScanErrorsRequest();
                notificationCenter.notifyEvent(OFFLINE_SCAN_READY);
                break;
            }
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // Unregistering first keeps a later location update from triggering a second sync.
        this.locationNotifier.unregisterListener(this);
        syncScans(1);
    }

    @Override
    public void onLocationFailed(int statusCode) {

    }

    @Override
    public Integer getLocationFailedClientLogEventType(int statusCode) {
        return null;
    }

    @Override
    public Integer getLocationFailedErrorAlertMessageId(int statusCode) {
        return null;
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // Only the active scan request affects the dialog; responses for other requests are
        // handled in completedResponse.
        if (request == this.scanRequest) {
            // Dismiss pending scan animation
            if (validatingScanDialog != null) {
                validatingScanDialog.dismiss();
            }
        }
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        if (request == this.scanRequest) {
            HashMap<String, Object> completedArgs = new HashMap<String, Object>();
            completedArgs.put(SCAN_RESPONSE_KEY, response);

            if (response.success) {
                ProductsScanV2Response scanResponse = (ProductsScanV2Response) response.responseData;
                this.notificationCenter.notifyEvent(SCAN_RESPONSE_COMPLETED, completedArgs);

                // When the scan succeeds, update the lastScanTimeMs field so we can apply rate limiting if necessary
                if (scanResponse.status.intValue() == 0) {
                    // currTimestamp is set whenever a request is sent, because requests are only
                    // sent when a location is present.
                    this.lastScanTimeMs = this.scanRequest.currTimestamp;

                    // Update the offline data manager so we know that we have made this scan
                    OfflineDataEntity entity = productFamilyIdsToEntities.get(scanResponse.updatedOfferTile.productFamilyId);
                    if (entity != null) {
                        entity.scanInfo.barcodeScanCompleted = true;
                        offlineDataStore.setEntity(entity);
                    }
                }
            } else {
                // Only client error codes 2 and 7 with offline scans enabled turn a failure into a
                // queued offline scan; every other failure is reported as SCAN_RESPONSE_FAILURE.
                if (FeatureFlagHelper.isOfflineScansEnabled(clientFlagsManager) &&
                        response.clientError != null &&
                        ((response.clientError.code == 2) ||
                                (response.clientError.code == 7))) {

                    // Failed due to lack of connectivity: queue the scan for later instead of showing a failure
                    ProductsScanRequestV3 scanRequestV3 = (ProductsScanRequestV3) request;
                    String productIdentifier = createIdentifier(scanRequestV3.productFamilyId);
                    // The identifier includes the user id and product family, so the same product
                    // cannot be queued twice for one user; a second attempt is reported as a
                    // failure instead.
                    if (!awardsManager.containsRequestWithIdentifier(productIdentifier)) {
                        // Show the offline scan overlay
                        OverlaySpec spec = OverlaysManager.buildOverlaySpec(OfflineScanOverlay.class);
                        spec.tapToDismiss = true;
                        spec.overlayType = "offline_scan";
                        OverlaysManager.getInstance().addOverlay(spec);

                        // Record the scan time for rate limiting
                        this.lastScanTimeMs = this.scanRequest.currTimestamp;

                        awardsManager.makeScanRequest(productIdentifier,
                                ((ProductsScanRequestV3) request).barcode, (ProductsScanRequestV3) request);
                        this.notificationCenter.notifyEvent(OFFLINE_SCAN_ENQUEUED);
                    } else {
                        this.notificationCenter.notifyEvent(SCAN_RESPONSE_FAILURE, completedArgs);
                        logFailedScanRequest(response.httpStatusCode);

                        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
                        clientLogRecord.eventType = 118;
                        clientLogRecord.productFamilyId = scanRequest.productFamilyId;
                        clientLogRecord.lat = scanRequest.lat;
                        clientLogRecord.lng = scanRequest.lng;
                        logger.logPersistentEvent(clientLogRecord);
                    }
                } else {
                    this.notificationCenter.notifyEvent(SCAN_RESPONSE_FAILURE, completedArgs);
                    logFailedScanRequest(response.httpStatusCode);
                }
            }
            // Cleared after every outcome of the scan request so the next validateBarcode call can
            // start a new scan.
            this.scanRequest = null;
        } else if (request == this.errorRequest) {
            // On failure the list is kept so the next makeRecordScanErrorsRequest call resends
            // every error, including the earlier ones.
            if (response.success) {
                this.scanErrors.removeAll(this.errorRequest.scanErrors);
            }
            // No matter what, we'll make the request again if necessary if there is an error sending these ones
            this.errorRequest = null;
        } else if (request instanceof GetProductScanInfosRequest) {
            // If the fetch succeeded, then update our in-memory data structures with the new info
            if (response.success) {
                // Create entities from the scan infos, then update the scan data
                ArrayList<OfflineDataEntity> entities = new ArrayList<OfflineDataEntity>();
                GetProductScanInfosResponse resp = (GetProductScanInfosResponse) response.responseData;
                for (ProductScanInfo scanInfo : resp.productScanInfos) {
                    OfflineDataEntity entity = new OfflineDataEntity();
                    entity.scanInfo = scanInfo;
                    entity.entityKey = offlineDataStore.getEntityKeyForId(scanInfo.productFamilyId, 5);
                    // Entities fetched on demand carry this fixed version rather than a server
                    // version.
                    entity.entityVersion = "OFFLINE_DATA_TEMP_ENTITY_VERSION";
                    entity.dataCategory = 5;
                    entities.add(entity);
                    // Write the new entity to disk
                    offlineDataStore.setEntity(entity);
                }

                // Update the in-memory data structures
                updateScansFromEntities(entities);
            }
            // Removed whether or not the fetch succeeded, so clear() only cancels requests still
            // outstanding.
            getProductScanInfosRequests.remove(request);
        }
    }
}
