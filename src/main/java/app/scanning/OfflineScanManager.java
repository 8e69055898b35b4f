/*
 * Keeps a persisted, indexed cache of product scan infos and runs the barcode scan request flow
 * against it. Scan infos come from tiles (cacheTiles), from GetProductScanInfosRequest responses
 * and from the offline data store under category 5; each is wrapped in an OfflineDataEntity, saved
 * to the store and indexed by family id, chain id and barcode through indexEntity. scanBarcode
 * allows one scan request in flight and enforces a minimum interval between scans. onResponse then
 * marks the product as scanned, hands a rejected scan to the awards manager as an offline scan, or
 * reports the failure. Scan errors queue in memory and are sent in batches by flushScanErrors.
 * Notifications mark barcode, receipt, video and image completion on cached entities, and an
 * account id change clears all state through clearState.
 */
package app.scanning;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosRequest;
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosResponse;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.ProductsRecordScanErrorsRequest;
import com.melmetro.app.fetchers.api.skapi.ProductsScanRequestV3;
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response;
import com.melmetro.app.fetchers.api.skapi.ScanError;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.products.FailedOfflineScanMap;
import com.melmetro.app.products.ScanUnavailabilityMap;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;

import app.api.FetchResultListener;
import com.melmetro.app.offline.OfflineDataStore;
import app.offline.NotificationListener;
import app.offline.OfflineDataListener;
import app.overlay.OfflineScanOverlay;
import app.overlay6.OverlaysManager;
import app.sdk.SdkHolder;
import analytics.EventData;
import network.ApiResponse2;
import org.bouncycastle.util.encoders.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Results come in through the four interfaces: NotificationCenter events through onNotification,
 * API results through onResponse and onFailure, and store loads through onOfflineDataLoaded and
 * onDataUpdated.
 */
public class OfflineScanManager  implements INotificationObserver, FetchResultListener, OfflineDataListener, NotificationListener {
    /**
     * Notification names this class posts through notificationCenter. The names ending in _KEY,
     * and PARAM_PRODUCT_FAMILY_ID_SET, are keys in the params maps sent with those notifications.
     */
    public static final String SCANS_BARCODE_UPDATED_EVENT = "scansBarcodeUpdatedEvent";
    public static final String SCANS_BARCODE_UPDATE_FAILED_EVENT = "scansBarcodeUpdateFailedEvent";
    public static final String EVENT_PRODUCT_SCAN_INFO_UPDATED = "eventProductScanInfoUpdated";
    /**
     * Maps to a Set<String> of the family ids whose scan info the event changed; the set is empty
     * when nothing matched.
     */
    public static final String PARAM_PRODUCT_FAMILY_ID_SET = "paramProductFamilyIdSet";
    public static final String SCAN_BARCODE_RESPONSE_COMPLETED = "scanBarcodeResponseCompleted";
    public static final String SCAN_BARCODE_RESPONSE_FAILURE = "scanBarcodeResponseFailure";
    public static final String OFFLINE_SCAN_BARCODE_ENQUEUED = "offlineScanBarcodeEnqueued";
    public static final String SCAN_BARCODE_RESPONSE_KEY = "scanBarcodeResponseKey";
    public static final String SCAN_BARCODE_ERROR_WITH_STATUS = "scanBarcodeErrorWithStatus";
    public static final String SCAN_BARCODE_ERROR_STATUS_KEY = "scanBarcodeErrorStatusKey";

    public static final String OFFLINE_SCAN_BARCODE_READY = "offlineScanBarcodeReady";

    /**
     * The one scan request in flight, or null. While it is non-null scanBarcode refuses new scans,
     * and onResponse recognises the scan reply by reference equality with it, so it must stay set
     * until that reply has been handled.
     */
    public ProductsScanRequestV3 scanRequest;
    /**
     * The one error batch in flight, or null; flushScanErrors sends nothing while it is set, and
     * onResponse clears it.
     */
    public ProductsRecordScanErrorsRequest recordScanErrorsRequest;
    public NotificationCenter notificationCenter;
    public EventLogger logger;
    /**
     * Dialog handed in by the latest scanBarcode call and dismissed on the error paths and in
     * onFailure; cancelPendingRequests drops it.
     */
    public ProgressDialog progressDialog;
    /**
     * Per-family values read as integer strings by getLocalProductCount and removed by
     * refreshProduct.
     */
    public FailedOfflineScanMap productsManager;
    public AwardsManager awardsManager;
    public OfflineDataStore offlineDataStore;
    /**
     * Barcode to the family ids whose scan info lists that barcode; filled only by indexEntity.
     */
    public HashMap<String, List<String>> barcodeToFamilyIds;
    /**
     * Chain id to the family ids whose scan info lists that chain; filled only by indexEntity and
     * read by getScanInfosForChain and getChainIds.
     */
    public HashMap<String, List<String>> chainIdToFamilyIds;
    /**
     * Family id to its scan info. This is the same object as the scanInfo of the entity in
     * entitiesByFamilyId, so flags set on an entity are seen here without re-indexing.
     */
    public HashMap<String, ProductScanInfo> scanInfosByFamilyId;
    /**
     * Family id to the entity last indexed for it; the completion handlers change these entities
     * in place and write them back to the store.
     */
    public HashMap<String, OfflineDataEntity> entitiesByFamilyId;
    /**
     * Queued errors not yet confirmed by the server; recordScanError adds to it and a successful
     * flush removes the sent ones.
     */
    public List<ScanError> scanErrors;
    /**
     * Request timestamp in milliseconds of the last scan that succeeded or was enqueued offline; 0
     * means none. scanBarcode rejects scans within the configured interval after it.
     */
    public long lastScanTimeMs;
    /**
     * Scan-info fetches still awaiting a reply, kept so that clearState can cancel them;
     * onResponse removes each one when its reply arrives.
     */
    public List<GetProductScanInfosRequest> pendingInfoRequests;

    public OfflineScanManager(Context context,
                              final OfflineDataStore offlineDataStore,
                              NotificationCenter notificationCenter,
                              AwardsManager awardsManager,
                              UserAccount userAccount,
                              EventLogger logger_) {
        this.offlineDataStore = offlineDataStore;
        this.notificationCenter = notificationCenter;
        this.awardsManager = awardsManager;
        this.logger = logger_;
        // Each name registered here must have a matching case in onNotification; events with no
        // case are ignored there.
        this.notificationCenter.addSyncObserver(this, "AppActivityManagerSessionStartDelayedEvent");
        this.notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent");
        this.notificationCenter.addSyncObserver(this, "offlineScanSucceeded");
        this.notificationCenter.addSyncObserver(this, "EventReceiptScanUploaded");
        this.notificationCenter.addSyncObserver(this, "EventVideoAwardRequestCompleted");
        this.notificationCenter.addSyncObserver(this, "event_single_image_capture_completed");

        barcodeToFamilyIds = new HashMap<>();
        chainIdToFamilyIds = new HashMap<>();
        scanInfosByFamilyId = new HashMap<>();
        entitiesByFamilyId = new HashMap<>();
        scanErrors = new ArrayList<>();
        lastScanTimeMs = 0L;
        pendingInfoRequests = new ArrayList<>();
        // Shared per-family map used for local product counts, created or fetched for this account
        // and notification center.
        productsManager = FailedOfflineScanMap.getInstance(context, userAccount, notificationCenter);
        // Only the shared instance is created or fetched here; the returned map is not kept by
        // this class.
        ScanUnavailabilityMap.getInstance(context, userAccount, notificationCenter);
        // A Handler built with no arguments is bound to the current thread's Looper, so the
        // constructing thread must have one. The zero delay still defers loadOfflineData to a
        // later message, after the constructor has finished and the index maps exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OfflineScanManager.this.loadOfflineData();
            }
        }, 0);
    }

    /**
     * Expiry is compared in epoch milliseconds; a timestamp equal to the current time still counts
     * as unexpired, and a missing timestamp counts as expired.
     */
    public static boolean isUnexpired(ProductScanInfo scanInfo) {
        return scanInfo != null
                && scanInfo.expirationTimestamp != null
                && scanInfo.expirationTimestamp >= System.currentTimeMillis();
    }

    /**
     * Merges the network copy into the local copy field by field; fields missing from the
     * network copy are filled in from the local one.
     *
     * @param networkProductScanInfo
     * @param localProductScanInfo
     * @return true if the local copy was changed by the merge
     */
    public static boolean mergeScanInfo(
            ProductScanInfo networkProductScanInfo,
            ProductScanInfo localProductScanInfo) {

        // Both arguments and the network chainIds list must be non-null, because each is
        // dereferenced below without a check.
        boolean differ = false;

        // Only the network's first chain id is tested. For example, network [A] and local [B] give
        // network [A, B], and local then refers to that same list, so differ is true. Network [B]
        // and local [B, C], or an empty network list, make the network copy take the local list
        // unchanged.
        if (!networkProductScanInfo.chainIds.isEmpty() && !localProductScanInfo.chainIds.contains(networkProductScanInfo.chainIds.get(0))) {
            networkProductScanInfo.chainIds.addAll(localProductScanInfo.chainIds);
            localProductScanInfo.chainIds = networkProductScanInfo.chainIds;
            differ = true;
        }
        else {
            // After this branch both copies share one list object, so later changes to either
            // chainIds list show in both.
            networkProductScanInfo.chainIds = localProductScanInfo.chainIds;
        }

        // Every field below follows the same rule: a non-null network value that differs replaces
        // the local value and sets differ, and a null network value is filled in from the local
        // copy. A null on the network side therefore never clears a local value, and both copies
        // hold equal values afterwards.
        if (networkProductScanInfo.barcodeScanCompleted != null && !networkProductScanInfo.barcodeScanCompleted.equals(localProductScanInfo.barcodeScanCompleted)) {
            localProductScanInfo.barcodeScanCompleted = networkProductScanInfo.barcodeScanCompleted;
            differ = true;
        }
        else {
            // Backfilling never sets differ, because the local copy is not changed by it.
            if (networkProductScanInfo.barcodeScanCompleted == null && localProductScanInfo.barcodeScanCompleted != null) {
                networkProductScanInfo.barcodeScanCompleted = localProductScanInfo.barcodeScanCompleted;
            }
        }

        if (networkProductScanInfo.receiptScanCompleted != null && !networkProductScanInfo.receiptScanCompleted.equals(localProductScanInfo.receiptScanCompleted)) {
            localProductScanInfo.receiptScanCompleted = networkProductScanInfo.receiptScanCompleted;
            differ = true;
        }
        else {
            if (networkProductScanInfo.receiptScanCompleted == null && localProductScanInfo.receiptScanCompleted != null) {
                networkProductScanInfo.receiptScanCompleted = localProductScanInfo.receiptScanCompleted;
            }
        }

        if (networkProductScanInfo.imageRecognitionScanCompleted != null && !networkProductScanInfo.imageRecognitionScanCompleted.equals(localProductScanInfo.imageRecognitionScanCompleted)) {
            localProductScanInfo.imageRecognitionScanCompleted = networkProductScanInfo.imageRecognitionScanCompleted;
            differ = true;
        }
        else {
            if (networkProductScanInfo.imageRecognitionScanCompleted == null && localProductScanInfo.imageRecognitionScanCompleted != null) {
                networkProductScanInfo.imageRecognitionScanCompleted = localProductScanInfo.imageRecognitionScanCompleted;
            }
        }


        if (networkProductScanInfo.videoCompleted != null && !networkProductScanInfo.videoCompleted.equals(localProductScanInfo.videoCompleted)) {
            localProductScanInfo.videoCompleted = networkProductScanInfo.videoCompleted;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoCompleted == null && localProductScanInfo.videoCompleted != null) {
                networkProductScanInfo.videoCompleted = localProductScanInfo.videoCompleted;
            }
        }

        if (networkProductScanInfo.title != null && !networkProductScanInfo.title.equals(localProductScanInfo.title)) {
            localProductScanInfo.title = networkProductScanInfo.title;
            differ = true;
        }
        else {
            if (networkProductScanInfo.title == null && localProductScanInfo.title != null) {
                networkProductScanInfo.title = localProductScanInfo.title;
            }
        }

        if (networkProductScanInfo.subtitle != null && !networkProductScanInfo.subtitle.equals(localProductScanInfo.subtitle)) {
            localProductScanInfo.subtitle = networkProductScanInfo.subtitle;
            differ = true;
        }
        else {
            if (networkProductScanInfo.subtitle == null && localProductScanInfo.subtitle != null) {
                networkProductScanInfo.subtitle = localProductScanInfo.subtitle;
            }
        }

        if (networkProductScanInfo.smallImageUrl != null && !networkProductScanInfo.smallImageUrl.equals(localProductScanInfo.smallImageUrl)) {
            localProductScanInfo.smallImageUrl = networkProductScanInfo.smallImageUrl;
            differ = true;
        }
        else {
            if (networkProductScanInfo.smallImageUrl == null && localProductScanInfo.smallImageUrl != null) {
                networkProductScanInfo.smallImageUrl = localProductScanInfo.smallImageUrl;
            }
        }

        if (networkProductScanInfo.barcodeScanKicks != null && !networkProductScanInfo.barcodeScanKicks.equals(localProductScanInfo.barcodeScanKicks)) {
            localProductScanInfo.barcodeScanKicks = networkProductScanInfo.barcodeScanKicks;
            differ = true;
        }
        else {
            if (networkProductScanInfo.barcodeScanKicks == null && localProductScanInfo.barcodeScanKicks != null) {
                networkProductScanInfo.barcodeScanKicks = localProductScanInfo.barcodeScanKicks;
            }
        }

        if (networkProductScanInfo.receiptScanKicks != null && !networkProductScanInfo.receiptScanKicks.equals(localProductScanInfo.receiptScanKicks)) {
            localProductScanInfo.receiptScanKicks = networkProductScanInfo.receiptScanKicks;
            differ = true;
        }
        else {
            if (networkProductScanInfo.receiptScanKicks == null && localProductScanInfo.receiptScanKicks != null) {
                networkProductScanInfo.receiptScanKicks = localProductScanInfo.receiptScanKicks;
            }
        }

        if (networkProductScanInfo.productCategory != null && !networkProductScanInfo.productCategory.equals(localProductScanInfo.productCategory)) {
            localProductScanInfo.productCategory = networkProductScanInfo.productCategory;
            differ = true;
        }
        else {
            if (networkProductScanInfo.productCategory == null && localProductScanInfo.productCategory != null) {
                networkProductScanInfo.productCategory = localProductScanInfo.productCategory;
            }
        }

        if (networkProductScanInfo.barcodes != null && !networkProductScanInfo.barcodes.equals(localProductScanInfo.barcodes)) {
            localProductScanInfo.barcodes = networkProductScanInfo.barcodes;
            differ = true;
        }
        else {
            if (networkProductScanInfo.barcodes == null && localProductScanInfo.barcodes != null) {
                networkProductScanInfo.barcodes = localProductScanInfo.barcodes;
            }
        }

        // The merged expiry is the value that isUnexpired later tests, so a newer network
        // timestamp replaces the local one here.
        if (networkProductScanInfo.expirationTimestamp != null && !networkProductScanInfo.expirationTimestamp.equals(localProductScanInfo.expirationTimestamp)) {
            localProductScanInfo.expirationTimestamp = networkProductScanInfo.expirationTimestamp;
            differ = true;
        }
        else {
            if (networkProductScanInfo.expirationTimestamp == null && localProductScanInfo.expirationTimestamp != null) {
                networkProductScanInfo.expirationTimestamp = localProductScanInfo.expirationTimestamp;
            }
        }

        if (networkProductScanInfo.isExpired != null && !networkProductScanInfo.isExpired.equals(localProductScanInfo.isExpired)) {
            localProductScanInfo.isExpired = networkProductScanInfo.isExpired;
            differ = true;
        }
        else {
            if (networkProductScanInfo.isExpired == null && localProductScanInfo.isExpired != null) {
                networkProductScanInfo.isExpired = localProductScanInfo.isExpired;
            }
        }

        if (networkProductScanInfo.productHierarchyId != null && !networkProductScanInfo.productHierarchyId.equals(localProductScanInfo.productHierarchyId)) {
            localProductScanInfo.productHierarchyId = networkProductScanInfo.productHierarchyId;
            differ = true;
        }
        else {
            if (networkProductScanInfo.productHierarchyId == null && localProductScanInfo.productHierarchyId != null) {
                networkProductScanInfo.productHierarchyId = localProductScanInfo.productHierarchyId;
            }
        }

        if (networkProductScanInfo.displayProductHierarchyId != null && !networkProductScanInfo.displayProductHierarchyId.equals(localProductScanInfo.displayProductHierarchyId)) {
            localProductScanInfo.displayProductHierarchyId = networkProductScanInfo.displayProductHierarchyId;
            differ = true;
        }
        else {
            if (networkProductScanInfo.displayProductHierarchyId == null && localProductScanInfo.displayProductHierarchyId != null) {
                networkProductScanInfo.displayProductHierarchyId = localProductScanInfo.displayProductHierarchyId;
            }
        }

        if (networkProductScanInfo.minimumAgeForKicks != null && !networkProductScanInfo.minimumAgeForKicks.equals(localProductScanInfo.minimumAgeForKicks)) {
            localProductScanInfo.minimumAgeForKicks = networkProductScanInfo.minimumAgeForKicks;
            differ = true;
        }
        else {
            if (networkProductScanInfo.minimumAgeForKicks == null && localProductScanInfo.minimumAgeForKicks != null) {
                networkProductScanInfo.minimumAgeForKicks = localProductScanInfo.minimumAgeForKicks;
            }
        }

        if (networkProductScanInfo.taxonomyNodeId != null && !networkProductScanInfo.taxonomyNodeId.equals(localProductScanInfo.taxonomyNodeId)) {
            localProductScanInfo.taxonomyNodeId = networkProductScanInfo.taxonomyNodeId;
            differ = true;
        }
        else {
            if (networkProductScanInfo.taxonomyNodeId == null && localProductScanInfo.taxonomyNodeId != null) {
                networkProductScanInfo.taxonomyNodeId = localProductScanInfo.taxonomyNodeId;
            }
        }

        if (networkProductScanInfo.displayTaxonomyNodeId != null && !networkProductScanInfo.displayTaxonomyNodeId.equals(localProductScanInfo.displayTaxonomyNodeId)) {
            localProductScanInfo.displayTaxonomyNodeId = networkProductScanInfo.displayTaxonomyNodeId;
            differ = true;
        }
        else {
            if (networkProductScanInfo.displayTaxonomyNodeId == null && localProductScanInfo.displayTaxonomyNodeId != null) {
                networkProductScanInfo.displayTaxonomyNodeId = localProductScanInfo.displayTaxonomyNodeId;
            }
        }


        if (networkProductScanInfo.minimumPurchaseRequirement != null && !networkProductScanInfo.minimumPurchaseRequirement.equals(localProductScanInfo.minimumPurchaseRequirement)) {
            localProductScanInfo.minimumPurchaseRequirement = networkProductScanInfo.minimumPurchaseRequirement;
            differ = true;
        }
        else {
            if (networkProductScanInfo.minimumPurchaseRequirement == null && localProductScanInfo.minimumPurchaseRequirement != null) {
                networkProductScanInfo.minimumPurchaseRequirement = localProductScanInfo.minimumPurchaseRequirement;
            }
        }

        if (networkProductScanInfo.imageRecognitionScanKicks != null && !networkProductScanInfo.imageRecognitionScanKicks.equals(localProductScanInfo.imageRecognitionScanKicks)) {
            localProductScanInfo.imageRecognitionScanKicks = networkProductScanInfo.imageRecognitionScanKicks;
            differ = true;
        }
        else {
            if (networkProductScanInfo.imageRecognitionScanKicks == null && localProductScanInfo.imageRecognitionScanKicks != null) {
                networkProductScanInfo.imageRecognitionScanKicks = localProductScanInfo.imageRecognitionScanKicks;
            }
        }

        if (networkProductScanInfo.imageRecognitionScanDescriptionText != null && !networkProductScanInfo.imageRecognitionScanDescriptionText.equals(localProductScanInfo.imageRecognitionScanDescriptionText)) {
            localProductScanInfo.imageRecognitionScanDescriptionText = networkProductScanInfo.imageRecognitionScanDescriptionText;
            differ = true;
        }
        else {
            if (networkProductScanInfo.imageRecognitionScanDescriptionText == null && localProductScanInfo.imageRecognitionScanDescriptionText != null) {
                networkProductScanInfo.imageRecognitionScanDescriptionText = localProductScanInfo.imageRecognitionScanDescriptionText;
            }
        }

        if (networkProductScanInfo.imageRecognitionScanThumbnailImageUrl != null && !networkProductScanInfo.imageRecognitionScanThumbnailImageUrl.equals(localProductScanInfo.imageRecognitionScanThumbnailImageUrl)) {
            localProductScanInfo.imageRecognitionScanThumbnailImageUrl = networkProductScanInfo.imageRecognitionScanThumbnailImageUrl;
            differ = true;
        }
        else {
            if (networkProductScanInfo.imageRecognitionScanThumbnailImageUrl == null && localProductScanInfo.imageRecognitionScanThumbnailImageUrl != null) {
                networkProductScanInfo.imageRecognitionScanThumbnailImageUrl = localProductScanInfo.imageRecognitionScanThumbnailImageUrl;
            }
        }

        if (networkProductScanInfo.imageRecognitionScanLargeImageUrl != null && !networkProductScanInfo.imageRecognitionScanLargeImageUrl.equals(localProductScanInfo.imageRecognitionScanLargeImageUrl)) {
            localProductScanInfo.imageRecognitionScanLargeImageUrl = networkProductScanInfo.imageRecognitionScanLargeImageUrl;
            differ = true;
        }
        else {
            if (networkProductScanInfo.imageRecognitionScanLargeImageUrl == null && localProductScanInfo.imageRecognitionScanLargeImageUrl != null) {
                networkProductScanInfo.imageRecognitionScanLargeImageUrl = localProductScanInfo.imageRecognitionScanLargeImageUrl;
            }
        }

        if (networkProductScanInfo.imageRecognitionScanTokenId != null && !networkProductScanInfo.imageRecognitionScanTokenId.equals(localProductScanInfo.imageRecognitionScanTokenId)) {
            localProductScanInfo.imageRecognitionScanTokenId = networkProductScanInfo.imageRecognitionScanTokenId;
            differ = true;
        }
        else {
            if (networkProductScanInfo.imageRecognitionScanTokenId == null && localProductScanInfo.imageRecognitionScanTokenId != null) {
                networkProductScanInfo.imageRecognitionScanTokenId = localProductScanInfo.imageRecognitionScanTokenId;
            }
        }

        if (networkProductScanInfo.videoId != null && !networkProductScanInfo.videoId.equals(localProductScanInfo.videoId)) {
            localProductScanInfo.videoId = networkProductScanInfo.videoId;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoId == null && localProductScanInfo.videoId != null) {
                networkProductScanInfo.videoId = localProductScanInfo.videoId;
            }
        }

        if (networkProductScanInfo.videoUrl != null && !networkProductScanInfo.videoUrl.equals(localProductScanInfo.videoUrl)) {
            localProductScanInfo.videoUrl = networkProductScanInfo.videoUrl;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoUrl == null && localProductScanInfo.videoUrl != null) {
                networkProductScanInfo.videoUrl = localProductScanInfo.videoUrl;
            }
        }

        if (networkProductScanInfo.videoUrlType != null && !networkProductScanInfo.videoUrlType.equals(localProductScanInfo.videoUrlType)) {
            localProductScanInfo.videoUrlType = networkProductScanInfo.videoUrlType;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoUrlType == null && localProductScanInfo.videoUrlType != null) {
                networkProductScanInfo.videoUrlType = localProductScanInfo.videoUrlType;
            }
        }

        if (networkProductScanInfo.videoThumbnailImageUrl != null && !networkProductScanInfo.videoThumbnailImageUrl.equals(localProductScanInfo.videoThumbnailImageUrl)) {
            localProductScanInfo.videoThumbnailImageUrl = networkProductScanInfo.videoThumbnailImageUrl;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoThumbnailImageUrl == null && localProductScanInfo.videoThumbnailImageUrl != null) {
                networkProductScanInfo.videoThumbnailImageUrl = localProductScanInfo.videoThumbnailImageUrl;
            }
        }

        if (networkProductScanInfo.videoKicks != null && !networkProductScanInfo.videoKicks.equals(localProductScanInfo.videoKicks)) {
            localProductScanInfo.videoKicks = networkProductScanInfo.videoKicks;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoKicks == null && localProductScanInfo.videoKicks != null) {
                networkProductScanInfo.videoKicks = localProductScanInfo.videoKicks;
            }
        }

        if (networkProductScanInfo.videoDescriptionText != null && !networkProductScanInfo.videoDescriptionText.equals(localProductScanInfo.videoDescriptionText)) {
            localProductScanInfo.videoDescriptionText = networkProductScanInfo.videoDescriptionText;
            differ = true;
        }
        else {
            if (networkProductScanInfo.videoDescriptionText == null && localProductScanInfo.videoDescriptionText != null) {
                networkProductScanInfo.videoDescriptionText = localProductScanInfo.videoDescriptionText;
            }
        }

        if (networkProductScanInfo.receiptScanKicksText != null && !networkProductScanInfo.receiptScanKicksText.equals(localProductScanInfo.receiptScanKicksText)) {
            localProductScanInfo.receiptScanKicksText = networkProductScanInfo.receiptScanKicksText;
            differ = true;
        }
        else {
            if (networkProductScanInfo.receiptScanKicksText == null && localProductScanInfo.receiptScanKicksText != null) {
                networkProductScanInfo.receiptScanKicksText = localProductScanInfo.receiptScanKicksText;
            }
        }

        if (networkProductScanInfo.countdownBonusScanMultiplier != null && !networkProductScanInfo.countdownBonusScanMultiplier.equals(localProductScanInfo.countdownBonusScanMultiplier)) {
            localProductScanInfo.countdownBonusScanMultiplier = networkProductScanInfo.countdownBonusScanMultiplier;
            differ = true;
        }
        else {
            if (networkProductScanInfo.countdownBonusScanMultiplier == null && localProductScanInfo.countdownBonusScanMultiplier != null) {
                networkProductScanInfo.countdownBonusScanMultiplier = localProductScanInfo.countdownBonusScanMultiplier;
            }
        }

        // True if any field of the local copy changed; cacheTileScanInfo stores nothing when this
        // is false.
        return differ;
    }

    /**
     * Entities are only indexed here, not written back to the store, so this suits entities that
     * have just been loaded from it. One SCANS_BARCODE_UPDATED_EVENT is posted after the whole
     * list, even when the list is empty.
     */
    public final void storeEntitiesAndNotify(List<OfflineDataEntity> entities) {
        for (OfflineDataEntity entity : entities) {
            indexEntity(entity);
        }
        notificationCenter.postNotification(SCANS_BARCODE_UPDATED_EVENT);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Scan replies are matched by reference. A reply whose scanRequest has been cancelled or
        // cleared fails this test and falls through to the checks below.
        if (request == scanRequest) {
            HashMap<String, Object> params = new HashMap<>();
            Set<String> familyIds = new HashSet<>();
            params.put(SCAN_BARCODE_RESPONSE_KEY, response);
            params.put(PARAM_PRODUCT_FAMILY_ID_SET, familyIds);
            // The same params map, with its family id set, goes out with every notification posted
            // for this scan.
            if (response.success) {
                ProductsScanV2Response w3response = (ProductsScanV2Response)response.data;

                // A success with a non-zero status still posts the completion notifications, but
                // with an empty family id set and without updating lastScanTimeMs.
                if (w3response.status.intValue() == 0) {
                    // The request's own timestamp is stored, not the reply time, so the minimum
                    // interval in scanBarcode counts from the moment the scan was sent.
                    lastScanTimeMs = scanRequest.currTimestamp;
                    // The entity is found by the family id of the updated tile in the reply, which
                    // is not necessarily the family id that was sent.
                    OfflineDataEntity entity = entitiesByFamilyId.get(w3response.updatedOfferTile.productFamilyId);
                    if (entity != null) {
                        // The flag is set on the shared in-memory object and then persisted, so
                        // the maps already reflect it without another call to indexEntity.
                        entity.scanInfo.barcodeScanCompleted = true;
                        offlineDataStore.setEntity(entity);
                        familyIds.add(entity.scanInfo.productFamilyId);
                    }
                }
                notificationCenter.postNotificationWithParams(SCAN_BARCODE_RESPONSE_COMPLETED, params);
                notificationCenter.postNotificationWithParams(EVENT_PRODUCT_SCAN_INFO_UPDATED, params);
            }
            else {
                // Only error codes 2 and 7 can turn a failed scan into an offline scan; every
                // other error code takes the failure branch below.
                if (response.errorCode == 2 || response.errorCode == 7) {

                    // request and scanRequest are the same object here, because the enclosing
                    // branch matched them by reference.
                    final ProductsScanRequestV3 request1 = (ProductsScanRequestV3) request;
                    String familyId = request1.productFamilyId;
                    // An offline scan is enqueued only if the awards manager holds no pending
                    // award for this family and a scan info for it is cached; otherwise the scan
                    // is reported as failed.
                    if (!awardsManager.hasPendingForProduct(familyId) && getScanInfo(scanRequest.productFamilyId) != null) {
                        OverlaySpec overlaySpec = OverlaysManager.createSpec(OfflineScanOverlay.class);

                        overlaySpec.tapToDismiss = Boolean.TRUE;
                        overlaySpec.overlayType = "offline_scan";
                        OverlaysManager.getInstance().enqueue(overlaySpec);

                        // An enqueued offline scan counts as a scan for the interval check, just
                        // like a success.
                        lastScanTimeMs = scanRequest.currTimestamp;
                        // The original request object is handed over to the awards manager, which
                        // performs the offline scan from it.
                        awardsManager.makeScanRequest(request1);
                        familyIds.add(scanRequest.productFamilyId);
                        notificationCenter.postNotificationWithParams(OFFLINE_SCAN_BARCODE_ENQUEUED, params);
                    }
                    else {
                        notificationCenter.postNotificationWithParams(SCAN_BARCODE_RESPONSE_FAILURE, params);
                        // reportScanError returns early when scanRequest is null, so this call
                        // must stay before scanRequest is cleared at the end of the branch.
                        reportScanError(response.httpStatusCode);
                        // log packet about failed offline scan
                        EventData eventData = new EventData(118);
                        eventData.setProductFamilyId(scanRequest.productFamilyId);
                        eventData.setLat(scanRequest.lat);
                        eventData.setLng(scanRequest.lng);
                        eventData.setMode(String.valueOf(1));
                        logger.logEvent(eventData.values);

                    }
                }
                else {
                    // Every other error code posts the failure and logs the HTTP status through
                    // reportScanError.
                    notificationCenter.postNotificationWithParams(SCAN_BARCODE_RESPONSE_FAILURE, params);
                    reportScanError(response.httpStatusCode);
                }
            }
            // Clearing the request here, after every branch, is what allows scanBarcode to accept
            // the next scan.
            scanRequest = null;
        }
        else if (request == recordScanErrorsRequest) {
            if (response.success) {
                // The sent errors are dropped only on success. On failure they stay queued for
                // the next flushScanErrors, and errors recorded while the request was in flight
                // stay queued either way.
                scanErrors.removeAll(recordScanErrorsRequest.scanErrors);
            }
            // Clearing the request lets the next flushScanErrors send whatever is still queued.
            recordScanErrorsRequest = null;
        }
        else if (request instanceof GetProductScanInfosRequest) {
            // A fetch result is matched by type rather than by reference, so a reply to any
            // GetProductScanInfosRequest lands here, including one no longer listed in
            // pendingInfoRequests.
            if (response.success) {
                GetProductScanInfosResponse w3response = (GetProductScanInfosResponse) response.data;
                for (ProductScanInfo scanInfo : w3response.productScanInfos) {
                    OfflineDataEntity entity = new OfflineDataEntity();
                    entity.scanInfo = scanInfo;
                    // Same key, version and category as cacheTileScanInfo uses, so the stored
                    // entity replaces that family's entry in category 5. Unlike cacheTileScanInfo,
                    // no merge is done: the fetched info replaces the local one as a whole.
                    entity.entityKey = scanInfo.productFamilyId;
                    entity.entityVersion = "1";
                    entity.dataCategory = 5;
                    offlineDataStore.setEntity(entity);
                    // Indexing puts the new entity into the maps, replacing that family's entry in
                    // the family id maps.
                    indexEntity(entity);
                }
                notificationCenter.postNotification(SCANS_BARCODE_UPDATED_EVENT);
            } else {
                notificationCenter.postNotification(SCANS_BARCODE_UPDATE_FAILED_EVENT);
            }
            // Removed whether the fetch succeeded or failed, so that clearState no longer tries to
            // cancel it.
            pendingInfoRequests.remove(request);
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        // Only the dialog is handled here; scanRequest is cleared only by onResponse or
        // cancelPendingRequests.
        if (request == scanRequest) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onOfflineDataLoaded(int category, ArrayList<OfflineDataEntity> entities) {
        // All indexes are rebuilt from the loaded entities.
        barcodeToFamilyIds.clear();
        chainIdToFamilyIds.clear();
        scanInfosByFamilyId.clear();
        entitiesByFamilyId.clear();
        // The category argument is not checked; the entities are indexed as scan infos whatever
        // category they came from.
        storeEntitiesAndNotify(entities);
    }

    @Override
    public void onDataUpdated(int category, boolean dataUpdated) {
        // Only a real update to category 5 triggers a reload; any other category, or a call
        // reporting no change, is ignored.
        if (category != 5 || !dataUpdated) {
            return;
        }
        // Passes this manager as the listener; onOfflineDataLoaded is the listener method here
        // that receives loaded entities and rebuilds the indexes.
        offlineDataStore.getEntitiesForOfflineDataCategory(category, this);
    }

    @Override
    public void onDataCategoryReset(int category) {
    }

    /**
     * Called when the account id changes, so that scan state from one account does not carry over
     * to the next.
     */
    public void clearState() {
        cancelPendingRequests();
        // The persisted scan infos are cleared along with the in-memory indexes, so a later
        // loadOfflineData returns nothing for the cleared category.
        offlineDataStore.clearCategory(5);
        barcodeToFamilyIds.clear();
        chainIdToFamilyIds.clear();
        scanInfosByFamilyId.clear();
        entitiesByFamilyId.clear();
        scanErrors.clear();
        lastScanTimeMs = 0;
        // Fetches are cancelled and forgotten; a reply that still arrives is handled by the
        // instanceof branch of onResponse.
        for (GetProductScanInfosRequest request : pendingInfoRequests) {
            RetrofitUtils.cancelCallsFor(request);
        }
        pendingInfoRequests.clear();
    }

    /**
     * After this, a late scan or error-batch reply fails the reference checks in onResponse,
     * because both fields are null.
     */
    public void cancelPendingRequests() {
        RetrofitUtils.cancelCallsFor(scanRequest);
        RetrofitUtils.cancelCallsFor(recordScanErrorsRequest);
        // The fields are nulled after cancelling, because RetrofitUtils.cancelCallsFor needs the
        // request objects to find their calls.
        scanRequest = null;
        recordScanErrorsRequest = null;
        progressDialog = null;
    }

    public final void cacheTileScanInfo(TileInfoV2 dealTile, String categoryString) {
        // Tiles without a family id cannot be keyed, so they are skipped.
        if (dealTile.productFamilyId == null) {
            return;
        }

        // The scan info built from the tile is the network copy; the category comes from the most
        // recent header tile that cacheTiles passed.
        ProductScanInfo tileScanInfo = TileUtils.scanInfoFromTile(dealTile);
        tileScanInfo.productCategory = categoryString;
        OfflineDataEntity existingEntity = entitiesByFamilyId.get(dealTile.productFamilyId);
        OfflineDataEntity tileEntity = new OfflineDataEntity();

        // With no cached entity the tile info is stored as it stands. With one, mergeScanInfo
        // updates the cached info in place and fills the tile info's missing fields from it.
        if (existingEntity != null) {
            if (!mergeScanInfo(tileScanInfo,  existingEntity.scanInfo) ) {
                // nothing changed in the local copy - nothing to store
                return;
            }
        }
        // The new entity wraps the merged tile info, so after indexEntity it replaces the cached
        // entity in both family id maps.
        tileEntity.scanInfo = tileScanInfo;
        tileEntity.entityKey = tileScanInfo.productFamilyId;
        tileEntity.entityVersion = "1";
        tileEntity.dataCategory = 5;
        // Same key, version and category as the fetch path in onResponse, so both paths write the
        // same stored entry for a family.
        offlineDataStore.setEntity(tileEntity);
        indexEntity(tileEntity);
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> params) {
        // Each completion case below fills familyIds with the families it changed and sends them
        // under PARAM_PRODUCT_FAMILY_ID_SET.
        HashMap<String, Object> notificationParams = new HashMap<>();
        Set<String> familyIds = new HashSet<>();
        notificationParams.put(PARAM_PRODUCT_FAMILY_ID_SET, familyIds);
        switch (event) {
            // Each new session start sends any queued scan errors.
            case "AppActivityManagerSessionStartDelayedEvent":
                flushScanErrors();
                break;
            // Clears every index, the stored scan infos, the error queue and all pending requests.
            case "UserAccountIdChangedEvent":
                clearState();
                break;
            case "offlineScanSucceeded": {
                // params must hold an ArrayList under this key; ids that are not cached are
                // skipped. For example, ids [f1, f9] with only f1 cached mark f1 and send {f1}.
                ArrayList<String> productFamilyIds = (ArrayList<String>) params.get("productFamilyIdsKey");
                for (String productFamilyId : productFamilyIds) {
                    if (entitiesByFamilyId.containsKey(productFamilyId)) {
                        OfflineDataEntity entity = entitiesByFamilyId.get(productFamilyId);
                        entity.scanInfo.barcodeScanCompleted = true;
                        offlineDataStore.setEntity(entity);
                        familyIds.add(productFamilyId);
                    }
                }
                flushScanErrors();
                // The incoming params are forwarded unchanged under a new name, while the changed
                // family ids go out separately in the next notification.
                notificationCenter.postNotificationWithParams(OFFLINE_SCAN_BARCODE_READY, params);
                notificationCenter.postNotificationWithParams(EVENT_PRODUCT_SCAN_INFO_UPDATED, notificationParams);
                break;
            }
            case "EventReceiptScanUploaded": {
                // Same pattern as the barcode case, with the receipt flag and a different key for
                // the id list.
                ArrayList<String> productFamilyIds = (ArrayList<String>) params.get("paramProductFamilyIds");
                for (String productFamilyId : productFamilyIds) {
                    if (entitiesByFamilyId.containsKey(productFamilyId)) {
                        OfflineDataEntity entity = entitiesByFamilyId.get(productFamilyId);
                        entity.scanInfo.receiptScanCompleted = true;
                        offlineDataStore.setEntity(entity);
                        familyIds.add(productFamilyId);
                    }
                }
                notificationCenter.postNotificationWithParams(EVENT_PRODUCT_SCAN_INFO_UPDATED, notificationParams);
                break;
            }
            case "EventVideoAwardRequestCompleted": {
                // Every cached entity whose video id matches is marked, so one video can complete
                // several families.
                String receivedVideoId = (String) params.get("ParamVideoId");
                Set<String> keys = entitiesByFamilyId.keySet();
                for (String key : keys) {
                    if (entitiesByFamilyId.containsKey(key)) {
                        OfflineDataEntity entity = entitiesByFamilyId.get(key);
                        // videoId goes through String.valueOf, so any type compares with the
                        // string parameter; a null videoId becomes the text "null".
                        if (String.valueOf(entity.scanInfo.videoId).equals(receivedVideoId)) {
                            entity.scanInfo.videoCompleted = true;
                            offlineDataStore.setEntity(entity);
                            familyIds.add(entity.scanInfo.productFamilyId);
                        }
                    }
                }
                notificationCenter.postNotificationWithParams(EVENT_PRODUCT_SCAN_INFO_UPDATED, notificationParams);
                break;
            }
            case "event_single_image_capture_completed": {
                // An unknown or missing family id finds no entity and changes nothing.
                String familyId = (String) params.get("product_family_id");
                OfflineDataEntity entity = entitiesByFamilyId.get(familyId);
                if (entity != null) {
                    entity.scanInfo.shelfImageRecScanCompleted = Boolean.TRUE;
                    offlineDataStore.setEntity(entity);
                    familyIds.add(entity.scanInfo.productFamilyId);
                }
                // This branch persists the flag but posts no notification.
                break;
            }
        }
    }

    /**
     * Tiles are read in list order. The title of the last header tile seen becomes the category of
     * every type 23 tile after it, and scan tiles before any header get a null category.
     */
    public void cacheTiles(List<TileInfoV2> tiles) {
        if (tiles == null) {
            return;
        }
        // Example: a type 47 tile titled Snacks, a type 23 tile A, a type 65 tile titled Bundles,
        // and a type 23 tile B give both A and B the category Snacks, because the Bundles header
        // is skipped.
        String categoryTileTitle = null;
        for (TileInfoV2 tile : tiles) {
            int type = tile.type;
            if (type == 23) {
                cacheTileScanInfo(tile, categoryTileTitle);
            } else if ((type == 47 || type == 65 || type == 74 || type == 84) && !"Bundles".equals(tile.title)) {
                // category header tiles give the category of the scan tiles that follow them
                categoryTileTitle = tile.title;
            }
        }
    }

    /**
     * A null or empty list sends no request.
     */
    public void fetchProductScanInfos(List<String> productFamilyIds) {
        if (productFamilyIds == null || productFamilyIds.isEmpty()) {
            return;
        }
        final GetProductScanInfosRequest request = new GetProductScanInfosRequest();
        request.productFamilyIds = productFamilyIds;
        // Listed before the call is sent, so that clearState can cancel it even while it is still
        // in flight.
        pendingInfoRequests.add(request);
        SKAPIRetrofit.getProductScanInfos(request, this);
    }

    /**
     * Returns a copy of the keys, so callers may change the returned list; the order follows the
     * HashMap and is not defined.
     */
    public List<String> getChainIds() {
        return new ArrayList<>(chainIdToFamilyIds.keySet());
    }

    /**
     * A family with a pending award always reports 0, whatever count is stored for it.
     */
    public int getLocalProductCount(String familyId) {
        if (isFamilyIdAwarded(familyId)) {
            return 0;
        }
        else {
            String countStr = productsManager.getValue(familyId);
            // A missing value gives 0; a stored value that is not an integer string makes
            // Integer.valueOf throw NumberFormatException.
            return countStr != null ? Integer.valueOf(countStr) : 0;
        }
    }

    /**
     * Returns a scan info only when the barcode is indexed for the given family. For example,
     * barcode X indexed to [f1, f2] returns the info of f2 for (X, f2), and null for (X, f3) or
     * for an unindexed barcode.
     */
    public final ProductScanInfo findScanInfo(String barcode, String familyId) {
        if (barcodeToFamilyIds.containsKey(barcode)) {
            List<String> familyIds = barcodeToFamilyIds.get(barcode);
            for (String familyIdIter : familyIds) {
                if (scanInfosByFamilyId.containsKey(familyIdIter) && familyIdIter.equals(familyId)) {
                    return scanInfosByFamilyId.get(familyIdIter);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a family id that has not been indexed.
     */
    public ProductScanInfo getScanInfo(String productFamilyId) {
        if (scanInfosByFamilyId.containsKey(productFamilyId)) {
            return scanInfosByFamilyId.get(productFamilyId);
        }
        return null;
    }

    /**
     * The Set removes repeats, since indexEntity can add the same family id to a chain list more
     * than once when an entity is re-indexed; the order of the result is not defined.
     */
    public List<ProductScanInfo> getScanInfosForChain(String chainId) {
        Set<ProductScanInfo> scanInfos = new HashSet<>();
        if (chainIdToFamilyIds.containsKey(chainId)) {
            List<String> familyIds = chainIdToFamilyIds.get(chainId);
            for (String productFamilyId : familyIds) {
                if (scanInfosByFamilyId.containsKey(productFamilyId)) {
                    scanInfos.add(scanInfosByFamilyId.get(productFamilyId));
                }
            }
        }
        return new ArrayList<>(scanInfos);
    }

    /**
     * True once any entity with a scan info has been indexed.
     */
    public boolean hasScanInfos() {
        return !scanInfosByFamilyId.isEmpty();
    }

    /**
     * True while the awards manager holds a pending award for the family; used both for local
     * counts and for the offline-scan decision in onResponse.
     */
    public boolean isFamilyIdAwarded(String familyId) {
        return awardsManager.hasPendingForProduct(familyId);
    }

    /**
     * Does nothing unless a scan request is in flight, since every logged value is read from it;
     * callers pass the HTTP status of the reply.
     */
    public final void reportScanError(int errorCode) {
        if (scanRequest == null) {
            return;
        }
        EventData eventData = new EventData(953);
        eventData.setLocationId(scanRequest.locationId);
        eventData.setLat(scanRequest.lat);
        eventData.setLng(scanRequest.lng);
        eventData.setAccuracy(scanRequest.accuracy);
        // Coordinate age is the request time minus the location fix time, in milliseconds, cast to
        // int. Example: 1,000,500 minus 1,000,000 gives 500.
        if (scanRequest.currTimestamp != null && scanRequest.coordTimestamp != null) {
            eventData.setCoordAge((int)(scanRequest.currTimestamp - scanRequest.coordTimestamp));
        }
        eventData.setProductIds(new ArrayList<String>());
        eventData.getProductIds().add(scanRequest.productFamilyId);
        // The errorCode argument is logged as the HTTP status code.
        eventData.setHttpStatusCode(errorCode);
        eventData.setMode(String.valueOf(1));
        logger.logEvent(eventData.values);
    }

    public void flushScanErrors() {
        // Only one flush is in flight at a time. A copy of the list is sent, so errors added
        // before the response stay queued after it succeeds.
        if (recordScanErrorsRequest != null || scanErrors.isEmpty()) {
            return;
        }
        recordScanErrorsRequest = new ProductsRecordScanErrorsRequest();
        recordScanErrorsRequest.scanErrors = new ArrayList<>(scanErrors);
        // The reply is handled in onResponse, which removes the sent errors only if it succeeded.
        SKAPIRetrofit.productsRecordScanErrors(recordScanErrorsRequest, this);
    }

    /**
     * Only queues the error; it is sent at the next flushScanErrors, which runs at session start,
     * after a scan is sent and after an offline scan succeeds.
     */
    public final void recordScanError(String barcode, String locationId, List<String> familyIds, String bundleId, int status) {
        ScanError error = new ScanError();
        error.barcode = barcode;
        error.locationId = locationId;
        error.productFamilyIds = familyIds;
        error.status = status;
        error.clientTimestampMs = System.currentTimeMillis();
        // An empty bundle id leaves the field unset on the error.
        if (!TypeUtils.isEmpty(bundleId)) {
            error.bundleId = bundleId;
        }
        scanErrors.add(error);
    }

    /**
     * After removal getLocalProductCount returns 0 for this family until a value is stored for it
     * again.
     */
    public void refreshProduct(String familyId) {
        productsManager.remove(familyId);
    }

    public void scanBarcode(final String barcode,
                            final byte[] imageData,
                            final List<String> familyIds,
                            final String bundleId,
                            final String locationId,
                            final String chainId,
                            DeviceInfo deviceInfo,
                            ProgressDialog dialog,
                            ProfileInfoManager profileInfoManager,
                            AppPreferences appPreferences) {

        // The dialog is stored before the early returns, so even a rejected call replaces the
        // previously stored dialog.
        progressDialog = dialog;

        // A scan already in flight, or a call with no family ids, is ignored without any error
        // being recorded.
        if (scanRequest != null || familyIds == null || familyIds.isEmpty()) {
            return;
        }
        awardsManager.removeExpiredWrappers();
        // With a 10-second minimum interval and lastScanTimeMs at 1,000,000, scans are rejected up
        // to and including 1,010,000. Since lastScanTimeMs starts at 0, the first scan is not held
        // back. A rejected scan is queued as error status 5 and broadcast with that status.
        if (System.currentTimeMillis() <= lastScanTimeMs + AppConfig.getConfig().scanningMinimumIntervalSec * 1000) {
            progressDialog.dismiss();
            recordScanError(barcode, locationId, familyIds, bundleId, 5);
            HashMap<String, Object> params = new HashMap<>();
            params.put(SCAN_BARCODE_ERROR_STATUS_KEY, 5);
            notificationCenter.postNotificationWithParams(SCAN_BARCODE_ERROR_WITH_STATUS, params);
            return;
        }
        // The null check comes after the interval check, so a null barcode within the interval
        // still records a status 5 error.
        if (barcode == null) {
            return;
        }
        scanRequest = new ProductsScanRequestV3();
        ProductsScanRequestV3 request = scanRequest;
        // Only the first family id is sent; the full list is used only in recorded errors.
        request.productFamilyId = familyIds.get(0);
        request.locationId = locationId;
        request.chainId = chainId;
        request.barcode = barcode;
        request.add = deviceInfo.getAdvertisingId();
        request.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
        // The birthdate from the profile takes precedence; the stored preference is used only when
        // the profile has no birthdate, and neither is sent if both are empty.
        if (profileInfoManager.getProfileInfo() != null && !StringUtils.isEmpty(profileInfoManager.getProfileInfo().birthdate)) {
            request.userSpecifiedBirthdateMs =DateUtils.parseDate(profileInfoManager.getProfileInfo().birthdate).getTime();
        }
        else if (!StringUtils.isEmpty(appPreferences.getString("user_birthday"))) {
            request.userSpecifiedBirthdateMs = DateUtils.parseDate(appPreferences.getString("user_birthday")).getTime();
        }

        // scanRequest is already set at this point, so another call arriving before this method
        // returns is rejected by the in-flight check.
        Location location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        // A scan is sent only with a current location. Without one it is recorded as status 2 and
        // no request stays in flight, because scanRequest, set above, is cleared on this path.
        if (location != null) {
            request.lat = location.getLatitude();
            request.lng =location.getLongitude();
            request.accuracy = (double)(location.getAccuracy());
            request.coordTimestamp = location.getTime();
            request.provider = location.getProvider();
            request.mStatus = location.isFromMockProvider();
            // This timestamp becomes lastScanTimeMs when the scan succeeds, and reportScanError
            // uses it for the coordinate age.
            request.currTimestamp = System.currentTimeMillis();
            // The image is attached only when the config enables it and data was passed in;
            // otherwise the request carries no image.
            if (AppConfig.getConfig().sendScanImage) {
                if (imageData != null) {
                    // Base64 output is ASCII, so the default charset of new String does not change
                    // the text.
                    request.imageData = new String(Base64.encode(imageData));
                    // An empty image array encodes to an empty string, which is logged as failure
                    // type 3 and still sent.
                    if (request.imageData.length() == 0) {
                        // log an event when the encoded image is empty
                        EventData eventData = new EventData();
                        eventData.setDeviceModel(deviceInfo.getDeviceModel());
                        eventData.setScanImageFailureType(3);
                        eventData.setMode(String.valueOf(1));
                        logger.logEvent(eventData.values);
                    }
                }
            }
            // The reply arrives in onResponse or onFailure; queued errors are flushed right after
            // the scan is sent.
            SKAPIRetrofit.productsScanV3(request, this);
            flushScanErrors();
        }
        else {
            // Clearing scanRequest here undoes the assignment above, so the next scan is not
            // blocked by a request that was never sent.
            scanRequest = null;
            progressDialog.dismiss();
            recordScanError(barcode, locationId, familyIds, bundleId, 2);
            HashMap<String, Object> params = new HashMap<>();
            params.put(SCAN_BARCODE_ERROR_STATUS_KEY, 2);
            notificationCenter.postNotificationWithParams(SCAN_BARCODE_ERROR_WITH_STATUS, params);
        }
    }

    /**
     * Entities come back through onOfflineDataLoaded, which clears the indexes before rebuilding
     * them.
     */
    public final void loadOfflineData() {
        offlineDataStore.getEntitiesForOfflineDataCategory(5, this);
    }

    /**
     * scanInfo.chainIds must be non-null, as it is iterated without a check.
     */
    public final void indexEntity(OfflineDataEntity entity) {
        ProductScanInfo scanInfo = entity.scanInfo;
        if (scanInfo == null) {
            return;
        }
        // Both family id maps are overwritten, so the newest entity for a family replaces the
        // older one.
        scanInfosByFamilyId.put(scanInfo.productFamilyId, scanInfo);
        entitiesByFamilyId.put(scanInfo.productFamilyId, entity);

        // Chain and barcode lists are only appended to. Re-indexing family f1 with chain C turns
        // C's list [f1] into [f1, f1], and a chain or barcode that f1 no longer lists keeps f1 in
        // its list.
        for (String chainId : scanInfo.chainIds) {
            if (chainIdToFamilyIds.containsKey(chainId)) {
                chainIdToFamilyIds.get(chainId).add(scanInfo.productFamilyId);
            } else {
                List<String> familyIds = new ArrayList<>();
                familyIds.add(scanInfo.productFamilyId);
                chainIdToFamilyIds.put(chainId, familyIds);
            }
        }
        // A null barcode list ends indexing after the chains, so that family can be found by chain
        // but not by findScanInfo.
        List<String> barcodes = scanInfo.barcodes;
        if (barcodes == null) {
            return;
        }
        // A barcode shared by several families maps to all of them; findScanInfo chooses among
        // them by family id.
        for (String barcode : barcodes) {
            if (barcodeToFamilyIds.containsKey(barcode)) {
                barcodeToFamilyIds.get(barcode).add(scanInfo.productFamilyId);
            } else {
                List<String> familyIds = new ArrayList<>();
                familyIds.add(scanInfo.productFamilyId);
                barcodeToFamilyIds.put(barcode, familyIds);
            }
        }
    }
}
