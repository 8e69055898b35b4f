/*
 * Binds a feed row for a product offer that pays kicks for a barcode scan, a receipt scan or both,
 * and sets what tapping, zooming or swiping that row does. onBindViewHolder reads a TileInfoV2,
 * colors and shows the barcode and receipt parts, sets up impression and click logging, and then
 * picks one of two modes. A tile with an open, non-pending scan gets click listeners that lead to
 * the scan screen, the receipt scan flow, a store picker or a kick details dialog. A tile with no
 * open scan instead gets a swipe-to-remove touch listener, which slides the inner cell by its
 * margins and animates snaps with a Timer that posts frames to the UI thread. The configurator
 * keeps one dialog field, and each new store picker or kick details dialog dismisses the one
 * before it.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.core.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.cpg.CPGCategoryScreen;
import com.melmetro.app.cpg.CPGLocationScreen;
import com.melmetro.app.cpg.CPGScreen;
import com.melmetro.app.cpg.LocationAvailableDialog;
import com.melmetro.app.cpg.LocationDataSource;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.overlays.OverlayInfo;
import com.melmetro.app.overlays.OverlaysManager;
import com.melmetro.app.overlays.PostScanOverlay;
import com.melmetro.app.products.KickDetailsPageDialog;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.products.ScanScreen;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.shoppinglists.ListAddController;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Also serves as the callback that a LocationAvailableDialog uses through goToScreenFromDialog
 * once the user picks a store.
 */
public class ScanV3ViewHolderConfigurator extends ViewHolderConfigurator implements LocationAvailableDialog.IScanGoToScreen {

    /**
     * Callbacks into the list adapter: whether the swipe coach mark is showing, removing a tile
     * after a full swipe, and the category tile for a row position, which supplies
     * productHierarchyId on screens other than the CPG ones.
     */
    public interface IScanV3TileAdapter {
        public boolean areShowingCoachMark();
        public void removeTile(TileInfoV2 tileInfo);
        public TileInfoV2 getCategoryTileForPosition(int pos);
    }

    /**
     * The zoom dialog opens at 1.5x and, after a 500 ms delay, animates down to 1x over 300 ms; 3x
     * is the largest zoom when the client flags give no maximum.
     */
    private final float ZOOM_ANIM_START = 1.5f;
    private final float ZOOM_ANIM_END = 1f;
    private final int ZOOM_ANIM_DELAY = 500;
    private final int ZOOM_ANIM_DURATION = 300;
    private final float MAX_ZOOM_FACTOR = 3f;

    /**
     * When false, a finished tile neither shows the swipe overlay nor gets the swipe listener.
     */
    private boolean enableSwipeToRemove = true;

    private Context context;
    private ImageManager imageManager;
    private ClientFlagsManager clientFlagsManager;
    private WeakReference<URLDispatcher> dispatcherRef;
    private LocationDataSource locationDataSource;
    private WeakReference<AppScreen> appScreenRef;
    private WeakReference<IScanV3TileAdapter> adapterRef;
    private LocationNotifier locationNotifier;
    private NotificationCenter notificationCenter;
    private UserAccount userAccount;
    private ScanDataSource scanDataSource;
    private AgeVerificationController ageVerificationController;
    private ListAddController listAddController;
    /**
     * The one dialog this configurator currently owns, either a LocationAvailableDialog or a
     * KickDetailsPageDialog; each listener that opens one first dismisses the one still showing,
     * and dismissDialog closes it from outside.
     */
    private Dialog dialog;

    /**
     * The screen and adapter are wrapped in weak references here and the dispatcher arrives
     * already weak, so this configurator and its listeners do not keep them from being collected;
     * later code reads them with get() and mostly skips its work when the result is null.
     */
    public ScanV3ViewHolderConfigurator(Context context, ImageManager imageManager, ClientFlagsManager clientFlagsManager,
                                        LocationDataSource locationDataSource, LocationNotifier locationNotifier,
                                        NotificationCenter notificationCenter, UserAccount userAccount, AppScreen appScreen,
                                        IScanV3TileAdapter adapter, WeakReference<URLDispatcher> dispatcherRef,
                                        ScanDataSource scanDataSource, AgeVerificationController ageVerificationController, ListAddController listAddController) {

        this.context = context;
        this.imageManager = imageManager;
        this.clientFlagsManager = clientFlagsManager;
        this.dispatcherRef = dispatcherRef;
        this.locationDataSource = locationDataSource;
        this.locationNotifier = locationNotifier;
        this.notificationCenter = notificationCenter;
        this.userAccount = userAccount;
        this.scanDataSource = scanDataSource;
        this.ageVerificationController = ageVerificationController;
        this.listAddController= listAddController;
        this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.adapterRef = new WeakReference<IScanV3TileAdapter>(adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.scan_tile_v3;
    }

    /**
     * Any non-null kickAmount turns the barcode scan on, zero included, so a tile with kickAmount
     * 0 still shows the barcode part with "0".
     */
    public static boolean isBarcodeScanEnabled(TileInfoV2 tileInfo) {
        return tileInfo.kickAmount != null;
    }

    /**
     * Needs a count above zero, so both null and 0 turn the receipt scan off.
     */
    public static boolean isReceiptScanEnabled(TileInfoV2 tileInfo) {
        return tileInfo.receiptScanKicks != null && tileInfo.receiptScanKicks > 0;
    }

    public void setEnableSwipeToRemove(boolean newEnableSwipeToRemove) {
        enableSwipeToRemove = newEnableSwipeToRemove;
    }

    /**
     * Builds a client tile from a ProductScanInfo. Both image URLs get the small image, so the
     * zoom dialog treats it as the large image as well. The chain id comes from the given source
     * reference, and barcodeScanKicks becomes kickAmount, so a null value there turns the barcode
     * scan off for this tile. The token's entity id is the product family id, and goToScan later
     * sends it as origin_element_id.
     */
    public static ClientExtendedTileInfoV2 createTileInfoFromScanInfo(ProductScanInfo scanInfo, String sourceLocationReference) {
        ClientExtendedTileInfoV2 clientTileInfo = new ClientExtendedTileInfoV2();
        clientTileInfo.type = 23;
        clientTileInfo.productFamilyId = scanInfo.productFamilyId;
        clientTileInfo.chainId = sourceLocationReference;
        clientTileInfo.title = scanInfo.title;
        clientTileInfo.subtitle = scanInfo.subtitle;
        clientTileInfo.mainImageUrl = scanInfo.smallImageUrl;
        clientTileInfo.largeImageUrl = scanInfo.smallImageUrl;
        clientTileInfo.receiptScanKicks = scanInfo.receiptScanKicks;
        clientTileInfo.scanCompleted = scanInfo.barcodeScanCompleted;
        clientTileInfo.receiptScanCompleted = scanInfo.receiptScanCompleted;
        clientTileInfo.expirationTimestampMs = scanInfo.expirationTimestamp;
        clientTileInfo.isExpired = scanInfo.isExpired;
        clientTileInfo.productHierarchyId = scanInfo.displayProductHierarchyId;
        clientTileInfo.kickAmount = scanInfo.barcodeScanKicks;
        EntityToken token = new EntityToken();
        token.entityId = scanInfo.productFamilyId;
        clientTileInfo.token = token;
        return clientTileInfo;
    }

    /**
     * Each bind sets or resets every view it touches, because a recycled row still holds the
     * previous tile's state. The order matters in one place: the old swipe listener's animation is
     * stopped before the touch listener is cleared, and only then is the new click or swipe mode
     * installed.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        fillRow(holder);
        // Uses the opposite of the condition under which setupZoomClickListener(holder, ...) wires
        // the icon, so the icon is hidden exactly where it would get no listener.
        if (FeatureFlagHelper.isKickDetailsPageEnabled(clientFlagsManager) && !(appScreenRef.get() instanceof ScanScreen)) {
            holder.getView(R.id.zoom_icon).setVisibility(View.GONE);
        }
        // The "0" fallbacks are only display text; each amount is shown only when its scan is
        // enabled.
        String kickAmount = (tileInfo.kickAmount != null) ? tileInfo.kickAmount.toString() : "0";
        String receiptKickAmount = (isReceiptScanEnabled(tileInfo)) ? tileInfo.receiptScanKicks.toString() : "0";
        String title = tileInfo.title;
        String subtitle = tileInfo.subtitle;
        String imageUrl = tileInfo.mainImageUrl;
        boolean scanCompleted = tileInfo.scanCompleted;
        boolean receiptScanCompleted = tileInfo.receiptScanCompleted;
        boolean receiptScanEnabled = isReceiptScanEnabled(tileInfo);
        boolean barcodeScanEnabled = isBarcodeScanEnabled(tileInfo);

        // Blue marks an open scan, gray a completed one, and pink an open receipt scan when the
        // client flag does not ask for blue.
        int blue = context.getResources().getColor(R.color.blue_0_152_214);
        int gray = context.getResources().getColor(R.color.gray_239_239_239);
        int pink = context.getResources().getColor(R.color.pink_240_100_155);

        TextView titleText = holder.getTextView(R.id.product_title);
        titleText.setText(title);

        TextView subtitleText = holder.getTextView(R.id.product_subtitle);
        subtitleText.setText(subtitle);
        // A null or empty subtitle hides the view instead of leaving an empty line.
        subtitleText.setVisibility((subtitle != null && subtitle.length() != 0) ? View.VISIBLE : View.GONE);

        TextView numKicks = holder.getTextView(R.id.num_kicks);

        TextView kicksLabel = holder.getTextView(R.id.kicks_label);

        ImageView barcodeImage = holder.getImageView(R.id.barcode_image);
        // The barcode part is shown only when kickAmount is set; completion switches text and icon
        // to gray.
        if(barcodeScanEnabled) {
            numKicks.setText(kickAmount);

            if(!scanCompleted) {
                numKicks.setTextColor(blue);
                kicksLabel.setTextColor(blue);
                barcodeImage.setImageResource(R.drawable.barcode);
            } else {
                numKicks.setTextColor(gray);
                kicksLabel.setTextColor(gray);
                barcodeImage.setImageResource(R.drawable.barcode_gray);
            }
            numKicks.setVisibility(View.VISIBLE);
            kicksLabel.setVisibility(View.VISIBLE);
            barcodeImage.setVisibility(View.VISIBLE);
        } else {
            numKicks.setVisibility(View.GONE);
            kicksLabel.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        }

        TextView receiptKickBateText = holder.getTextView(R.id.kickbate_label);

        TextView receiptNumKicks = holder.getTextView(R.id.receipt_num_kicks);

        TextView receiptKicksLabel = holder.getTextView(R.id.receipt_kicks_label);

        ImageView receiptImage = holder.getImageView(R.id.receipt_image);
        if(receiptScanEnabled) {
            receiptNumKicks.setText(receiptKickAmount);

            int color = blue;
            int imageRes = R.drawable.receipt_icon;

            // Completed receipt scans are gray with the gray icon; open ones are blue with the
            // plain icon when showScanTileReceiptKicksInBlue is set, otherwise pink with the pink
            // icon.
            if(!receiptScanCompleted) {
                if(TypeUtils.isTrue(clientFlagsManager.clientFlags.showScanTileReceiptKicksInBlue)) {
                    color = blue;
                } else {
                    color = pink;
                    imageRes = R.drawable.receipt_pink;
                }
            } else {
                color = gray;
                imageRes = R.drawable.receipt_gray_icon;
            }

            receiptNumKicks.setTextColor(color);
            receiptKicksLabel.setTextColor(color);
            receiptImage.setImageResource(imageRes);

            receiptKickBateText.setVisibility(View.VISIBLE);
            receiptNumKicks.setVisibility(View.VISIBLE);
            receiptKicksLabel.setVisibility(View.VISIBLE);
            receiptImage.setVisibility(View.VISIBLE);
        } else {
            receiptKickBateText.setVisibility(View.GONE);
            receiptNumKicks.setVisibility(View.GONE);
            receiptKicksLabel.setVisibility(View.GONE);
            receiptImage.setVisibility(View.GONE);
        }

        // A pending product family gets the overlay, and further down it also gets no scan click
        // listeners and no swipe listener.
        if (scanDataSource.isPending(tileInfo.productFamilyId)) {
            holder.getView(R.id.pending_scan_overlay).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.pending_scan_overlay).setVisibility(View.GONE);
        }

        View outerScanCell = holder.getView(R.id.scan_cell_container);
        FrameLayout swipeToRemoveFrameLayout = (FrameLayout) holder.getView(R.id.swipe_to_remove_overlay);
        IScanV3TileAdapter adapter = adapterRef.get();
        // && binds tighter than ||, so the overlay is hidden when the barcode scan is open, when
        // the receipt scan is open, or when swiping is off. Example: barcode completed and receipt
        // enabled but not completed hides it; barcode completed and receipt disabled shows it.
        if (!scanCompleted && barcodeScanEnabled || !receiptScanCompleted && receiptScanEnabled || !enableSwipeToRemove) {
            swipeToRemoveFrameLayout.setVisibility(View.GONE);
        } else {
            View swipeToRemoveArrow = holder.getView(R.id.swipe_to_remove_arrow);
            View swipeToRemoveText = holder.getView(R.id.swipe_to_remove_text);
            swipeToRemoveFrameLayout.setVisibility(View.VISIBLE);
            // The arrow and text hint appear only while the adapter reports the coach mark; a
            // cleared adapter reference hides them.
            if (adapter != null && adapter.areShowingCoachMark()) {
                swipeToRemoveArrow.setVisibility(View.VISIBLE);
                swipeToRemoveText.setVisibility(View.VISIBLE);
            } else {
                swipeToRemoveArrow.setVisibility(View.GONE);
                swipeToRemoveText.setVisibility(View.GONE);
            }
        }

        // A cached bitmap is shown at once; otherwise the drawable is cleared so a recycled row
        // does not keep another product's image while the URL from urlsForViewHolder loads.
        Bitmap initialBitmap = imageManager.findBitmapInCache(imageUrl);
        UserEventImageView mainImageView = holder.getUserEventImageView(R.id.product_image);
        ImageView imageView = holder.getImageView(R.id.product_image);
        if (initialBitmap != null) {
            imageView.setImageBitmap(initialBitmap);
        } else {
            imageView.setImageDrawable(null);
        }

        // Runs before any image arrives for an uncached URL, so the empty drawable adds the image
        // constraint key in setupImpressionLogging.
        setupImpressionLogging(mainImageView, tileInfo, holder.getLayoutPosition(), outerScanCell);

        RelativeLayout scanCell = (RelativeLayout) holder.getView(R.id.scan_cell);
        ViewGroup.LayoutParams scanCellLayoutParams = scanCell.getLayoutParams();
        // The swipe listener moves the cell through these margins, so a recycled row may still be
        // shifted; zeroing both puts the cell back in place.
        if (scanCellLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) scanCellLayoutParams).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) scanCellLayoutParams).rightMargin = 0;
        }
        scanCell.requestLayout();

        // True when each offered scan is done; a scan that is not offered counts as done. Example:
        // barcode enabled and completed, receipt disabled gives true.
        boolean isTileCompleted = (scanCompleted || !barcodeScanEnabled) && (receiptScanCompleted || !receiptScanEnabled);
        updateAvailableStoreButton(holder, tileInfo, isTileCompleted, holder.getLayoutPosition());

        // Click record for the tile: numScanKicks and numReceiptScanKicks are 0 once their scan is
        // completed and stay unset when the kick count is null. The product hierarchy comes from
        // the tile on CPG screens and from the adapter's category tile for this row elsewhere.
        SKAPI.ClientLogRecord tileClickLogRecord = new SKAPI.ClientLogRecord();
        tileClickLogRecord.action = 4;
        tileClickLogRecord.element = 145;
        tileClickLogRecord.productFamilyId = tileInfo.productFamilyId;
        tileClickLogRecord.minimumAgeEligibility = ageVerificationController.getAgeVerificationStatus(tileInfo);
        if (isCPGScreen()) {
            tileClickLogRecord.productHierarchyId = tileInfo.productHierarchyId;
        } else if (adapter != null) {
            tileClickLogRecord.productHierarchyId = adapter.getCategoryTileForPosition(holder.getLayoutPosition()).productHierarchyId;
        }
        tileClickLogRecord.scanMissionId = tileInfo.scanMissionId;
        tileClickLogRecord.numKicks = tileInfo.kickAmount;
        if(tileInfo.kickAmount != null) {
            tileClickLogRecord.numScanKicks = tileInfo.scanCompleted ? 0 : tileInfo.kickAmount;
        }
        if(tileInfo.receiptScanKicks != null) {
            tileClickLogRecord.numReceiptScanKicks = tileInfo.receiptScanCompleted ? 0 : tileInfo.receiptScanKicks;
        }
        tileClickLogRecord.verticalListDataPos = tileInfo.dataPos;

        // Impressions come from the product image view, so the cell's own log setup suppresses
        // them.
        IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(setupParams);
        setupParams.suppressImpressions = true;

        // The previous binding's swipe listener is kept as a tag under the container's id.
        // Cancelling its snap clears its timer, so frames still queued from that animation see a
        // different timer and stop moving the reused cell.
        Object previousListener = outerScanCell.getTag(R.id.scan_cell_container);
        if (previousListener instanceof SwipeToRemoveOnTouchListener) {
            ((SwipeToRemoveOnTouchListener) previousListener).cancelSnapAnimation();
        }
        outerScanCell.setOnTouchListener(null);
        // Click mode needs an open scan and a non-pending product; a finished tile or a pending
        // one falls to the else branch.
        if ((barcodeScanEnabled && !scanCompleted || receiptScanEnabled && !receiptScanCompleted) && !(scanDataSource.isPending(tileInfo.productFamilyId))) {
            setupZoomClickListener(holder, tileInfo);
            if (appScreenRef != null) {
                // The barcode scan comes first when offered; the receipt flow is used once it is done.
                if (barcodeScanEnabled && !scanCompleted) {
                    setupGoToScanClickListener(scanCell, tileInfo, holder.getLayoutPosition());
                } else {
                    setupGoToReceiptScanClickListener(scanCell, tileInfo, holder.getLayoutPosition());
                }
                AppScreen appScreen = appScreenRef.get();
                if (appScreen != null) {
                   if (scanCell instanceof IUserEventView) {
                        ((IUserEventView) scanCell).setupEventLog(tileClickLogRecord, appScreen.eventLogger, setupParams);
                   }
                }
            }
        } else {
            // Finished or pending tiles lose their click listeners on both the cell and the zoom
            // icon.
            holder.getView(R.id.scan_cell).setOnClickListener(null);
            holder.getView(R.id.scan_cell).setClickable(false);
            holder.getView(R.id.zoom_icon).setOnClickListener(null);
            holder.getView(R.id.zoom_icon).setClickable(false);
            // Swipe mode also needs a live adapter, because a full swipe ends in
            // adapter.removeTile.
            if (adapter != null && enableSwipeToRemove && !scanDataSource.isPending(tileInfo.productFamilyId)) {
                holder.getView(R.id.scan_cell).setClickable(false);
                setupSwipeToRemoveTouchListener(context, adapter, tileInfo, outerScanCell, tileClickLogRecord);
            }
        }

        // The plus button appears only when scan-based list entry is on and a controller was
        // given; a product already added shows a check mark instead of taking taps.
        ImageView plusButton = holder.getImageView(R.id.plus_button);
        if (FeatureFlagHelper.isScanBasedListEntryEnabled(clientFlagsManager) && listAddController != null) {
            plusButton.setVisibility(View.VISIBLE);
            if(!listAddController.hasBeenAdded(null,tileInfo.productFamilyId)){
                plusButton.setImageResource(R.drawable.plus);
                plusButton.setOnClickListener(new AddToListClickListener(tileInfo, listAddController));
            } else {
                plusButton.setImageResource(R.drawable.green_temporary_check);
                plusButton.setClickable(false);
            }
        } else {
            plusButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns with no logging when the screen or adapter has been collected. Both displayPos and
     * verticalListDisplayPos get the layout position, while verticalListDataPos carries the tile's
     * own dataPos.
     */
    private void setupImpressionLogging(UserEventImageView mainImageView, TileInfoV2 tileInfo,
                                        int adapterDataIndex, View cellView) {

        AppScreen appScreen = appScreenRef.get();
        IScanV3TileAdapter adapter = adapterRef.get();
        if (appScreen == null || adapter == null) {
            return;
        }

        SKAPI.ClientLogRecord impressionLogRecord = new SKAPI.ClientLogRecord();
        impressionLogRecord.action = 3;
        impressionLogRecord.element = 145;
        impressionLogRecord.verticalListDataPos = tileInfo.dataPos;
        impressionLogRecord.productFamilyId = tileInfo.productFamilyId;
        if (isCPGScreen()) {
            impressionLogRecord.productHierarchyId = tileInfo.productHierarchyId;
        } else {
            impressionLogRecord.productHierarchyId = adapter.getCategoryTileForPosition(adapterDataIndex).productHierarchyId;
        }
        impressionLogRecord.scanMissionId = tileInfo.scanMissionId;
        impressionLogRecord.numKicks = tileInfo.kickAmount;
        if (tileInfo.kickAmount != null) {
            impressionLogRecord.numScanKicks = tileInfo.scanCompleted ? 0 : tileInfo.kickAmount;
        }
        if (tileInfo.receiptScanKicks != null) {
            impressionLogRecord.numReceiptScanKicks = tileInfo.receiptScanCompleted ? 0 : tileInfo.receiptScanKicks;
        }

        IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(setupParams);
        setupParams.cellView = cellView;
        setupParams.displayPos = adapterDataIndex;
        setupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        setupParams.extraImpressionConstraintKeys = new ArrayList<String>();

        // An image view with no drawable yet adds "ImageConstraintKey" to the impression's extra
        // constraint keys.
        if (mainImageView.getDrawable() == null) {
            setupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        }

        setupParams.verticalListDisplayPos = adapterDataIndex;
        setupParams.trackingUrl = tileInfo.trackingUrl;
        mainImageView.setupEventLog(impressionLogRecord, appScreen.eventLogger, setupParams);
    }

    /**
     * Only the product image is reported, keyed by its view id, with the tile's main image URL.
     */
    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        HashMap<ViewId, String> result = new HashMap<ViewId, String>();
        result.put(new ViewId(R.id.product_image), tileInfo.mainImageUrl);
        return result;
    }

    /**
     * With the kick details flag on, a tap opens the kick details dialog and hands it two actions:
     * the barcode scan, and the receipt scan, which goes straight to the receipt flow for zero or
     * one store and to the store picker for two or more. Both actions pass through the age check.
     * With the flag off, a tap goes through the age check straight to the barcode scan.
     */
    public void setupGoToScanClickListener(View v, TileInfoV2 tileInfo, int index) {
        v.setClickable(true);
        if (FeatureFlagHelper.isKickDetailsPageEnabled(clientFlagsManager)) {
            View.OnClickListener goToScanClickListener = new AgeVerificationController.VerifyAgeClickListener(
                    ageVerificationController, tileInfo, new GoToScanClickListener(appScreenRef, tileInfo, dispatcherRef, index));
            View.OnClickListener goToReceiptScanClickListener = null;
            if (tileInfo.locationIds == null || tileInfo.locationIds.size() <= 1) {
                goToReceiptScanClickListener =  new AgeVerificationController.VerifyAgeClickListener(
                        ageVerificationController, tileInfo, new GoToReceiptScanClickListener(tileInfo, this,  index));
            } else {
                goToReceiptScanClickListener = new AgeVerificationController.VerifyAgeClickListener(
                        ageVerificationController, tileInfo, new AvailableStoreOnClickListener(this, appScreenRef, tileInfo, index, true));
            }
            v.setOnClickListener(new KickDetailsPageOnClickListener(this, imageManager, tileInfo, goToScanClickListener, goToReceiptScanClickListener));
        } else {
            v.setOnClickListener( new AgeVerificationController.VerifyAgeClickListener(ageVerificationController, tileInfo,
                    new GoToScanClickListener(appScreenRef, tileInfo, dispatcherRef, index)));
        }
    }

    /**
     * Callers must pass a tile whose kickAmount and token are set, since both are dereferenced.
     * The receipt parameters are null when the receipt scan is off. Screens that implement
     * IScanLaunchScreen first record which tile index started the scan.
     */
    public static void goToScan(AppScreen appScreen, TileInfoV2 tileInfo,
                                String locationReference, String chainReference, int index) {
        if (appScreen instanceof IScanLaunchScreen) {
            ((IScanLaunchScreen) appScreen).setLastGoToScanTileIndex(index);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offer_preview_image_url", tileInfo.mainImageUrl);
        params.put("offer_large_image_url", tileInfo.largeImageUrl);
        params.put("offer_description", tileInfo.title);
        params.put("num_kicks", tileInfo.kickAmount.toString());
        params.put("product_family_id", tileInfo.productFamilyId);
        params.put("receipt_kicks_available", (isReceiptScanEnabled(tileInfo))? tileInfo.receiptScanKicks.toString() : null);
        params.put("receipt_scan_completed", (isReceiptScanEnabled(tileInfo))? tileInfo.receiptScanCompleted.toString() : null);
        params.put("chain_id", chainReference);
        params.put("location_id", locationReference);
        params.put("origin_screen", appScreen.eventLogger.screenEnum.toString());
        params.put("origin_element", String.valueOf(145));
        params.put("origin_element_id", tileInfo.token.entityId);
        appScreen.goToScreen(ScanScreen.class, params);
    }

    /**
     * Implemented by screens that want to know which tile launched a scan; both goToScan and
     * goToReceiptScanScreen report the index to it.
     */
    public static interface IScanLaunchScreen {
        public void setLastGoToScanTileIndex(int index);
    }

    /**
     * Inner class because onClick reads the outer locationDataSource.
     */
    private class GoToScanClickListener implements View.OnClickListener {
        private WeakReference<AppScreen> appScreenRef;
        private TileInfoV2 tileInfo;
        private WeakReference<URLDispatcher> dispatcherRef;
        private int index;

        public GoToScanClickListener(WeakReference<AppScreen> appScreenRef, TileInfoV2 tileInfo,
                                     WeakReference<URLDispatcher> dispatcherRef, int index) {
            this.appScreenRef = appScreenRef;
            this.tileInfo = tileInfo;
            this.dispatcherRef = dispatcherRef;
            this.index = index;
        }

        /**
         * A non-empty skLink wins and is dispatched with only origin_element; if the dispatcher is
         * gone the tap does nothing. Otherwise a missing chain or location id is filled from the
         * single store when the tile lists exactly one. Example: chainId set, locationId null,
         * locationIds holding one known id gives both ids from that store. With two or more
         * stores, or an unknown one, the null ids go through as they are.
         */
        @Override
        public void onClick(View view) {
            AppScreen appScreen = appScreenRef.get();
            if (tileInfo.skLink != null && tileInfo.skLink.length() > 0) {
                if (dispatcherRef.get() != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("origin_element", String.valueOf(145));
                    dispatcherRef.get().dispatchURL(tileInfo.skLink, params);
                }
            } else if (appScreen != null) {
                String chainReference = tileInfo.chainId;
                String locationReference = tileInfo.locationId;
                if (chainReference == null || locationReference == null) {
                    if (tileInfo.locationIds != null && tileInfo.locationIds.size() == 1) {
                        BasicLocationInfoV2 location = locationDataSource.getLocation(tileInfo.locationIds.get(0));
                        if (location != null) {
                            chainReference = location.chainId;
                            locationReference = location.locationId;
                        }
                    }
                }
                goToScan(appScreen, tileInfo, locationReference, chainReference, index);
            }
        }
    }

    /**
     * Two or more store ids lead to the store picker, through the kick details dialog when that
     * flag is on; zero or one store leads straight to the receipt scan. In the kick details case
     * the scan action is null, so the dialog gets only the receipt action.
     */
    public void setupGoToReceiptScanClickListener(View v, TileInfoV2 tileInfo, int index) {
        v.setClickable(true);
        if (shouldShowLocationAvailableButton(tileInfo) && (tileInfo.locationIds == null || tileInfo.locationIds.size() != 1)) {
            if (tileInfo.locationIds != null && tileInfo.locationIds.size() > 1) {
                if (FeatureFlagHelper.isKickDetailsPageEnabled(clientFlagsManager)) {
                    View.OnClickListener clickListener = new AgeVerificationController.VerifyAgeClickListener(
                            ageVerificationController, tileInfo, new AvailableStoreOnClickListener(this, appScreenRef, tileInfo, index, true));
                    v.setOnClickListener(new KickDetailsPageOnClickListener(this, imageManager, tileInfo, null, clickListener));
                } else {
                    v.setOnClickListener(new AgeVerificationController.VerifyAgeClickListener(
                            ageVerificationController, tileInfo, new AvailableStoreOnClickListener(this, appScreenRef, tileInfo, index, true)));
                }
            }
        } else {
            if (FeatureFlagHelper.isKickDetailsPageEnabled(clientFlagsManager)) {
                View.OnClickListener clickListener = new AgeVerificationController.VerifyAgeClickListener(
                        ageVerificationController, tileInfo, new GoToReceiptScanClickListener(tileInfo, this, index));
                v.setOnClickListener(new KickDetailsPageOnClickListener(this, imageManager, tileInfo, null, clickListener));
            } else {
                v.setOnClickListener(new AgeVerificationController.VerifyAgeClickListener(
                        ageVerificationController, tileInfo, new GoToReceiptScanClickListener(tileInfo, this, index)));
            }
        }
    }

    /**
     * Static with a weak configurator, so a tap after the configurator is collected does nothing.
     * Both setup methods create it only when the tile has at most one store id.
     */
    private static class GoToReceiptScanClickListener implements View.OnClickListener {
        private TileInfoV2 tileInfo;
        private WeakReference<ScanV3ViewHolderConfigurator> configuratorRef;
        private int index;

        public GoToReceiptScanClickListener(TileInfoV2 tileInfo, ScanV3ViewHolderConfigurator configurator, int index) {
            this.tileInfo = tileInfo;
            configuratorRef = new WeakReference<ScanV3ViewHolderConfigurator>(configurator);
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Both ids start null and stay null when the store lookup finds nothing.
            String chainId, locationId = null;
            chainId = locationId = null;
            ScanV3ViewHolderConfigurator configurator = configuratorRef.get();
            if (configurator != null) {
                // With one store id its location supplies both ids; with none, the tile's own
                // chain and location ids are used.
                if (configurator.shouldShowLocationAvailableButton(tileInfo)) {
                    BasicLocationInfoV2 location = configurator.locationDataSource.getLocation(tileInfo.locationIds.get(0));
                    if (location != null) {
                        chainId = location.chainId;
                        locationId = location.locationId;
                    }
                } else {
                    chainId = tileInfo.chainId;
                    locationId = tileInfo.locationId;
                }
                configurator.goToReceiptScanScreen(index, chainId, locationId, 145);
            }
        }
    }

    /**
     * The tile index is recorded even when the dispatcher is gone and no navigation happens.
     * originElement is 145 for a tap on the tile and 198 when the store picker calls back.
     */
    public void goToReceiptScanScreen(int tilePosition, String chainId, String locationId, int originElement) {
        AppScreen appScreen  = appScreenRef.get();
        if (appScreen instanceof IScanLaunchScreen) {
            ((IScanLaunchScreen) appScreen).setLastGoToScanTileIndex(tilePosition);
        }
        URLDispatcher dispatcher = dispatcherRef.get();
        if (dispatcher != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("chain_id", chainId);
            params.put("origin_element", String.valueOf(originElement));
            // A null location or chain stays null.
            params.put("location_id", locationId);
            PageIdentifierV2 pageIdentifier = new PageIdentifierV2(ReceiptScanActivity.class, ReceiptScanScreen.class, null);
            dispatcher.dispatchURL(pageIdentifier.skUrl(), params);
        }
    }

    /**
     * Wires the zoom icon only where onBindViewHolder leaves it visible: flag off, or the screen
     * is a ScanScreen.
     */
    private void setupZoomClickListener(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        if (!FeatureFlagHelper.isKickDetailsPageEnabled(clientFlagsManager) || appScreenRef.get() instanceof ScanScreen) {
            UserEventImageView zoomImageView = holder.getUserEventImageView(R.id.zoom_icon);
            setupZoomClickListener(zoomImageView, tileInfo);
        }
    }

    /**
     * The listener keeps the event logger it was given here, so pan and zoom events log to this
     * screen's logger.
     */
    public void setupZoomClickListener(View v, TileInfoV2 tileInfo) {
        v.setClickable(true);
        v.setOnClickListener(new ZoomClickListener(tileInfo, appScreenRef.get().eventLogger));
        AppScreen appScreen = appScreenRef.get();
        if (appScreen != null) {
            SKAPI.ClientLogRecord zoomClickLogRecord = new SKAPI.ClientLogRecord();
            zoomClickLogRecord.action = 4;
            zoomClickLogRecord.element = 146;
            zoomClickLogRecord.productFamilyId = tileInfo.productFamilyId;

            IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();
            setOptionalSetupParamsCoordinators(setupParams);
            setupParams.suppressImpressions = true;

            if (v instanceof IUserEventView) {
                ((IUserEventView) v).setupEventLog(zoomClickLogRecord, appScreen.eventLogger, setupParams);
            }
        }
    }

    /**
     * Also the image callback for the large image fetch. Each click builds a new dialog in the
     * field, so a fetch response updates the dialog opened last.
     */
    private class ZoomClickListener implements View.OnClickListener, IImageCallback {
        private ProductZoomDialog dialog;
        private boolean largeImageSet = false;
        private TileInfoV2 tileInfo;
        private UserEventLogger eventLogger;
        protected ZoomClickListener(TileInfoV2 tileInfo, UserEventLogger eventLogger) {
            this.tileInfo = tileInfo;
            this.eventLogger = eventLogger;
        }
        @Override
        public void onClick(View view) {
            dialog = new ProductZoomDialog(context);
            dialog.setContentView(R.layout.scan_zoom_dialog);
            TextView productTitleTextView = (TextView)dialog.findViewById(R.id.product_title);
            productTitleTextView.setText(tileInfo.title);
            final PhotoView largeImageView = (PhotoView)dialog.findViewById(R.id.large_product_image);
            largeImageView.setEnabled(false);
            Bitmap initialBitmap = null;
            // A cached large image is shown at once and marked as set. An uncached large image is
            // fetched and the progress bar stays until a response. With no large URL, only a
            // cached copy of the main image is used and no fetch starts.
            if (tileInfo.largeImageUrl != null) {
                initialBitmap = imageManager.findBitmapInCache(tileInfo.largeImageUrl);
            }
            if (initialBitmap == null) {
                if (tileInfo.largeImageUrl != null) {
                    imageManager.fetch(tileInfo.largeImageUrl, this);
                }
                if (tileInfo.largeImageUrl == null) {
                    initialBitmap = imageManager.findBitmapInCache(tileInfo.mainImageUrl);
                }
            } else {
                largeImageSet = true;
            }
            if (initialBitmap != null) {
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                largeImageView.setImageBitmap(initialBitmap);
                setImagePostDelayed(largeImageView);
            }
            ImageView dismissZoomButton = (ImageView)dialog.findViewById(R.id.dismiss_zoom_button);
            dismissZoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Failed responses and null data are ignored. The large image always replaces what is
         * shown; the main image is used only while no large image has been set.
         */
        @Override
        public void receivedResponse(String url, DataResponse response) {
            if (response.success && response.responseData != null) {
                Bitmap bitmap = (Bitmap) response.responseData;
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                final PhotoView largeImageView = (PhotoView)dialog.findViewById(R.id.large_product_image);
                if (url.equals(tileInfo.largeImageUrl)) {
                    largeImageSet = true;
                    largeImageView.setImageBitmap(bitmap);
                } else if (!largeImageSet && url.equals(tileInfo.mainImageUrl)) {
                    largeImageView.setImageBitmap(bitmap);
                }

                setImagePostDelayed(largeImageView);
            }
        }

        /**
         * Zoom is set up only when a large image URL exists, whichever bitmap is currently shown.
         */
        private void setImagePostDelayed(final PhotoView imageView) {
            /* Only zoom in images that have a large zoom image */
            if (tileInfo.largeImageUrl != null) {
                // A maximum from the client flags wins over the 3x default.
                float maxScanScaleFactor = (clientFlagsManager.clientFlags.maxScanZoomScaleFactor != null) ?
                        clientFlagsManager.clientFlags.maxScanZoomScaleFactor.floatValue() : MAX_ZOOM_FACTOR;
                imageView.setEnabled(true);
                imageView.setMaximumScale(maxScanScaleFactor);
                imageView.setScale(ZOOM_ANIM_START);
                // The tag holds the starting scale; the first scale change away from it logs one
                // pan or zoom event and clears the tag, so later changes log nothing.
                imageView.setTag(imageView.getScale());
                imageView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                    @Override
                    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                        Float prevZoom = (Float)imageView.getTag();
                        // The Float tag is unboxed here, so the comparison is numeric.
                        if (prevZoom != null && prevZoom != imageView.getScale()) {
                            SKAPI.ClientLogRecord panZoomClickLogRecord = new SKAPI.ClientLogRecord();
                            panZoomClickLogRecord.action = 52;
                            panZoomClickLogRecord.element = 181;
                            panZoomClickLogRecord.productFamilyId = tileInfo.productFamilyId;

                            eventLogger.detectedEvent(panZoomClickLogRecord);
                            imageView.setTag(null);
                        }
                    }
                });
                // Animates the scale from 1.5 to 1 after the 500 ms delay over 300 ms.
                ValueAnimator anim = new ValueAnimator();
                anim.setObjectValues(ZOOM_ANIM_START, ZOOM_ANIM_END);
                anim.setDuration(ZOOM_ANIM_DURATION);
                anim.setStartDelay(ZOOM_ANIM_DELAY);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        imageView.setScale((Float)animation.getAnimatedValue());
                    }
                });
                anim.start();
            }
        }

        /**
         * Uses the image zoom overlay theme for the dialog.
         */
        private class ProductZoomDialog extends Dialog {
            public ProductZoomDialog(Context context) {
                super(context, R.style.Theme_ImageZoomOverlay);
            }
        }
    }

    /**
     * Called by the store picker with the chosen store, which must be non-null: the receipt flow
     * goes to the receipt scan with origin 198, the store flow to store details with origin 194.
     */
    @Override
    public void goToScreenFromDialog(boolean isReceiptScan, BasicLocationInfoV2 location, int index) {
        if (isReceiptScan) {
            goToReceiptScanScreen(index, location.chainId, location.locationId, 198);
        } else {
            goToStoreDetailsScreen(location.locationId, 194);
        }
    }

    /**
     * Only the shared dialog is closed; zoom dialogs live in their own listeners and stay open.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing when the store is unknown to the data source or the screen is gone.
     * origin_screen here is the screen's enum from ScreenInfo as an integer string.
     */
    public void goToStoreDetailsScreen(String locationId, int originElement) {
        AppScreen appScreen = appScreenRef.get();
        BasicLocationInfoV2 location = locationDataSource.getLocation(locationId);
        if (location != null && appScreen != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("chain_id", location.chainId);
            params.put("location_id", location.locationId);
            params.put("location_name", location.name);
            params.put("origin_screen",
                    Integer.toString(ScreenInfo.getInstance().getScreenEnum(appScreenRef.get().getClass())));
            params.put("origin_element", String.valueOf(originElement));
            appScreen.goToScreen(StoreDetailsScreen.class, params);
        }
    }

    /**
     * True for one or more store ids.
     */
    private boolean shouldShowLocationAvailableButton(TileInfoV2 tileInfo) {
        return tileInfo.locationIds != null && tileInfo.locationIds.size() > 0;
    }

    /**
     * False as well when the screen has been collected, which makes callers take the
     * productHierarchyId from the adapter.
     */
    private boolean isCPGScreen() {
        AppScreen appScreen = appScreenRef.get();
        if (appScreen != null && (appScreen instanceof CPGScreen || appScreen instanceof CPGLocationScreen || appScreen instanceof CPGCategoryScreen)) {
            return true;
        }
        return false;
    }

    /**
     * The store button is hidden first on every bind, since the row may be recycled. It is shown
     * only when a data source exists, the tile lists stores, the tile is not completed and the
     * kick details flag is off.
     */
    private void updateAvailableStoreButton(RecyclerViewHolder holder, TileInfoV2 tileInfo, boolean isCompleted, int tilePosition) {
        View availableStoreLayout = holder.getView(R.id.cpg_available_layout);
        TextView availableStoreText = holder.getTextView(R.id.cpg_available_stores);

        availableStoreLayout.setVisibility(View.GONE);
        if (locationDataSource != null && shouldShowLocationAvailableButton(tileInfo) && !isCompleted &&
                (tileInfo.locationIds != null && tileInfo.locationIds.size() != 0) &&
                !FeatureFlagHelper.isKickDetailsPageEnabled(clientFlagsManager)) {
            String locationAvailableText = null;
            ArrayList<BasicLocationInfoV2> locList = locationDataSource.getLocationsList(tileInfo.locationIds);
            // One store with a known location shows its name; otherwise the count string is used
            // and the subtitle hidden. Example: three store ids show the text formatted with 3;
            // one id with no known location shows it with 1.
            if (tileInfo.locationIds.size() == 1 && locList != null && !locList.isEmpty()) {
                locationAvailableText = locList.get(0).name;
            } else {
                int availableStoresCount = tileInfo.locationIds.size();
                locationAvailableText = context.getResources().getString(R.string.cpg_scan_tile_location_available_button_text, availableStoresCount);
                holder.getView(R.id.product_subtitle).setVisibility(View.GONE);
            }
            availableStoreText.setText(locationAvailableText);
            availableStoreLayout.setVisibility(View.VISIBLE);
            // isReceiptScan false: one store opens store details, more open the picker in store
            // mode.
            availableStoreLayout.setOnClickListener(new AvailableStoreOnClickListener(this, appScreenRef, tileInfo, tilePosition, false));
            AppScreen appScreen = appScreenRef.get();
            if (appScreen != null) {
                SKAPI.ClientLogRecord tileClickLogRecord = new SKAPI.ClientLogRecord();
                tileClickLogRecord.action = 4;
                tileClickLogRecord.element = 193;
                tileClickLogRecord.productFamilyId = tileInfo.productFamilyId;
                tileClickLogRecord.verticalListDataPos = tileInfo.dataPos;

                // A location id is logged only when the tile has exactly one store.
                if (tileInfo.locationIds.size() == 1) {
                    tileClickLogRecord.locationId = tileInfo.locationIds.get(0);
                }

                IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();
                setOptionalSetupParamsCoordinators(setupParams);
                setupParams.suppressImpressions = true;
                ((IUserEventView) availableStoreLayout).setupEventLog(tileClickLogRecord, appScreen.eventLogger, setupParams);
            }
        }
    }

    /**
     * Static with a weak configurator, so it cannot keep the configurator alive. isReceiptScan
     * decides which screen the picker leads to.
     */
    private static class AvailableStoreOnClickListener implements View.OnClickListener {
        private WeakReference<ScanV3ViewHolderConfigurator> configuratorRef;
        private WeakReference<AppScreen> appScreenRef;
        private TileInfoV2 tileInfo;
        private int tilePosition;
        private boolean isReceiptScan;

        public AvailableStoreOnClickListener(ScanV3ViewHolderConfigurator configurator, WeakReference<AppScreen> appScreenRef,
                                             TileInfoV2 tileInfo, int tilePosition, boolean isReceiptScan) {
            configuratorRef = new WeakReference<ScanV3ViewHolderConfigurator>(configurator);
            this.appScreenRef = appScreenRef;
            this.tileInfo = tileInfo;
            this.tilePosition = tilePosition;
            this.isReceiptScan = isReceiptScan;
        }

        /**
         * Does nothing when the tile has no store list or the configurator or screen is gone. One
         * store outside the receipt flow goes straight to store details with origin 193;
         * everything else replaces the shared dialog with a new store picker.
         */
        @Override
        public void onClick(View view) {
            ScanV3ViewHolderConfigurator configurator = configuratorRef.get();
            AppScreen appScreen = appScreenRef.get();
            if (tileInfo.locationIds != null && configurator != null && appScreen != null) {
                if (tileInfo.locationIds.size() == 1 && !isReceiptScan) {
                    configurator.goToStoreDetailsScreen(tileInfo.locationIds.get(0), 193);
                } else {
                    if (configurator.dialog != null && configurator.dialog.isShowing()) {
                        configurator.dialog.dismiss();
                    }
                    configurator.dialog = new LocationAvailableDialog(view.getContext(),
                                    configurator, appScreen.eventLogger, configurator.imageManager, configurator.locationNotifier,
                                    configurator.userAccount, configurator.locationDataSource, configurator.notificationCenter,
                                    tileInfo.locationIds, tileInfo.productFamilyId, tileInfo.subtitle, tilePosition, isReceiptScan);
                    configurator.dialog.show();
                }
            }
        }
    }

    /**
     * The listener is stored as a tag under the container's id so the next bind of this row can
     * cancel its snap animation; the remove event is logged with element 147.
     */
    private void setupSwipeToRemoveTouchListener(Context context, IScanV3TileAdapter adapter, TileInfoV2 tileInfo,
                                                 View outerScanCell, SKAPI.ClientLogRecord tileClickLogRecord) {
        SwipeToRemoveOnTouchListener onTouchListener = new SwipeToRemoveOnTouchListener(context, adapter, tileInfo, appScreenRef, tileClickLogRecord);
        outerScanCell.setTag(R.id.scan_cell_container, onTouchListener);
        outerScanCell.setOnTouchListener(onTouchListener);
        AppScreen appScreen = appScreenRef.get();
        if (appScreen != null) {
            SKAPI.ClientLogRecord removeClickLogRecord = new SKAPI.ClientLogRecord();
            removeClickLogRecord.action = 4;
            removeClickLogRecord.element = 147;
            removeClickLogRecord.productFamilyId = tileInfo.productFamilyId;

            IUserEventView.OptionalSetupParams setupParams = new IUserEventView.OptionalSetupParams();
            setOptionalSetupParamsCoordinators(setupParams);
            setupParams.suppressImpressions = true;

            if (outerScanCell instanceof IUserEventView) {
                ((IUserEventView) outerScanCell).setupEventLog(removeClickLogRecord, appScreen.eventLogger, setupParams);
            }
        }
    }

    /**
     * Slides the inner scan cell right by marginOffsetPX, clamped to between 0 and the view width.
     * 0 is closed, maxMarginOffsetPx is the open position showing the remove strip, and the full
     * width ends in removal. Each snap runs its own Timer whose task posts frames to the UI
     * thread.
     */
    private static class SwipeToRemoveOnTouchListener implements View.OnTouchListener {
        /**
         * Integer division gives 8 ms per frame.
         */
        public static final int FRAME_PERIOD_MS = 1000 / 120;
        private static final float ACCELERATION_FACTOR = 0.75f;
        private static final float DECELERATION_FACTOR = 1.5f;
        /**
         * minFlingVelocity is 3 times the system minimum fling velocity, and a completing fling
         * needs 6 times that; a drag longer than 45 percent of the width also completes.
         */
        private static final float FLING_THRESHOLD = 3.0f;
        private static final float COMPLETE_FLING_VELOCITY_MULTIPLIER = 6.0f;
        private static final float COMPLETE_FLING_DISTANCE_THRESOLD_FRACTION = 0.45f;
        /**
         * A snap across the whole open distance (or the whole width, for a complete snap) takes
         * 250 ms, and shorter snaps take proportionally less.
         */
        private static final float MAX_SNAP_DURATION_MS = 250;
        /**
         * Converted with the screen density in the constructor; at density 2 the open position is
         * 150 px.
         */
        private static final float MAX_MARGIN_OFFSET_DP = 75.0f;

        private final float minFlingVelocity;
        private final float minCompleteFlingVelocity;
        private final float maxFlingVelocity;
        private final float touchSlop;
        private final float maxMarginOffsetPx;

        private float marginOffsetPX = 0.0f;
        private RelativeLayout scanCell;
        private float lastDownX;
        private float lastDownY;
        private float lastMoveX;
        private int lastAction;
        private boolean touchCaptured;
        /**
         * Stays true until the pointer has moved touchSlop or more from the down point.
         */
        private boolean clicked = true;
        private VelocityTracker velocityTracker;
        private Timer timer;

        private Context context;
        private IScanV3TileAdapter adapter;
        private TileInfoV2 tileInfo;
        private WeakReference<AppScreen> appScreenRef;
        private SKAPI.ClientLogRecord tileClickLogRecord;

        public SwipeToRemoveOnTouchListener(Context context, IScanV3TileAdapter adapter, TileInfoV2 tileInfo, WeakReference<AppScreen> appScreenRef, SKAPI.ClientLogRecord tileClickLogRecord) {
            this.context = context;
            this.adapter = adapter;
            this.tileInfo = tileInfo;
            this.minFlingVelocity = FLING_THRESHOLD * ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
            this.minCompleteFlingVelocity = COMPLETE_FLING_VELOCITY_MULTIPLIER * minFlingVelocity;
            this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            float density = context.getResources().getDisplayMetrics().density;
            this.maxMarginOffsetPx = density * MAX_MARGIN_OFFSET_DP;
            this.appScreenRef = appScreenRef;
            this.tileClickLogRecord = tileClickLogRecord;
        }

        /**
         * Consumes down, move, up and cancel by returning true; any other action returns false.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean result = false;

            final int index = event.getActionIndex();
            final int actionMasked = event.getActionMasked();
            final int pointerId = event.getPointerId(index);

            switch (actionMasked) {
                // A new touch stops any snap in progress so the finger picks the cell up where it
                // is, and starts a fresh velocity tracker.
                case MotionEvent.ACTION_DOWN: {
                    result = true;
                    lastDownX = event.getX();
                    lastDownY = event.getY();
                    clicked = true;
                    cancelSnapAnimation();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                } break;

                case MotionEvent.ACTION_MOVE: {
                    result = true;
                    float dx = Math.abs(lastDownX - event.getX());
                    float dy = Math.abs(lastDownY - event.getY());
                    // clicked can only turn false during a gesture; it never returns to true until
                    // the next down.
                    clicked = (clicked && totalDisplacement(dx, dy) < touchSlop);
                    velocityTracker.addMovement(event);
                    // Capture happens once horizontal travel exceeds both the vertical travel and
                    // touchSlop; after that the parent may not intercept, so the list does not
                    // scroll during the drag.
                    if (!touchCaptured && dx > dy && dx > touchSlop) {
                        captureTouch(view);
                    }
                    // The delta is measured from the previous move, or from the down point on the
                    // first move. Example: down at x 100, slop 16, moves to 110 (not captured) and
                    // then 120 (captured): the offset grows by 10, the travel since the last move.
                    float prevX;
                    if (lastAction == MotionEvent.ACTION_MOVE) {
                        prevX = lastMoveX;
                    } else {
                        prevX = lastDownX;
                    }
                    lastMoveX = event.getX();
                    if (touchCaptured) {
                        float moveDeltaX = event.getX() - prevX;
                        setmarginOffsetPX(view, marginOffsetPX + moveDeltaX);
                    }
                } break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    result = true;
                    releaseTouch(view);
                    // The signed offsets only feed totalDisplacement, so their sign does not
                    // matter.
                    float dx = lastDownX - event.getX();
                    float dy = lastDownY - event.getY();
                    float displacement = totalDisplacement(dx, dy);
                    clicked = (clicked && displacement < touchSlop);
                    if (touchCaptured) {
                        releaseTouch(view);
                    }
                    boolean snapAnimation = false;
                    // A tap left of the current offset lands on the exposed remove strip and
                    // completes the swipe; a tap on the shifted cell of a tile with a completed
                    // barcode scan opens the post-scan overlay.
                    if (clicked && event.getX() < marginOffsetPX) {
                        snapAnimation = true;
                        completeSnapMargin(view);
                    } else if (clicked && event.getX() > marginOffsetPX && tileInfo.scanCompleted) {
                        overlayClick(view);
                    }
                    // Velocity is read only for a drag; a tap leaves it at 0, so the tile snaps by
                    // how far it is open.
                    if (!snapAnimation) {
                        float velocityX = 0;
                        if (!clicked) {
                            velocityTracker.computeCurrentVelocity(1000);
                            velocityX = VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
                        }
                        // isLeftFling is true for a positive X velocity, the direction that raises
                        // the offset. Example with max open 150 px and width 1000: released at
                        // offset 100 with no fling, 100 is above half of 150, and a 100 px drag is
                        // under 450, so the cell snaps to 150; a longer drag or a fast enough
                        // fling completes it.
                        if (isRemoveMostlyVisible() && !isRightFling(velocityX) || isLeftFling(velocityX)) {
                            if (displacement > view.getWidth() * COMPLETE_FLING_DISTANCE_THRESOLD_FRACTION || velocityX > minCompleteFlingVelocity) {
                                completeSnapMargin(view);
                            } else {
                                snapMargin(view, maxMarginOffsetPx);
                            }
                        } else {
                            snapMargin(view, 0);
                        }
                    }
                    // The tracker is returned to its pool; the next down obtains a new one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                } break;
            }
            // Lets the next move tell whether its previous X was a move or the down point.
            lastAction = actionMasked;
            return result;
        }

        /**
         * Clamps to between 0 and the width and shifts the cell with a positive left margin and an
         * equal negative right margin, so it keeps its width and slides right. Example: 150.4
         * gives a left margin of 150 and a right margin of -150. The inner cell is looked up once
         * and then reused.
         */
        public void setmarginOffsetPX(View view, float newMarginOffsetPX) {
            marginOffsetPX = Math.min(Math.max(0.0f, newMarginOffsetPX), view.getWidth());
            if (scanCell == null) {
                scanCell = (RelativeLayout)view.findViewById(R.id.scan_cell);
            }
            ViewGroup.LayoutParams layoutParams = scanCell.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = Math.round(marginOffsetPX);
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = Math.round(-marginOffsetPX);
            }
            view.requestLayout();
        }

        /**
         * Logs the tile click record built at bind time, then asks OverlaysManager for a
         * tap-to-dismiss PostScanOverlay filled from the tile's post-scan fields.
         */
        private void overlayClick(View v) {
            AppScreen appScreen = appScreenRef.get();
            if (appScreen != null) {
                appScreen.eventLogger.detectedEvent(tileClickLogRecord);

                OverlaySpec overlaySpec = new OverlaySpec();
                overlaySpec.overlayType = OverlayInfo.getInstance().keyForClass(PostScanOverlay.class);
                overlaySpec.buttonUrl = tileInfo.buttonSkLink;
                overlaySpec.buttonTitle = tileInfo.buttonTitle;
                overlaySpec.mainImageUrl = tileInfo.postScanImageUrl;
                overlaySpec.productFamilyId = tileInfo.productFamilyId;
                overlaySpec.trackingUrl = tileInfo.postScanTrackingUrl;
                overlaySpec.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
                overlaySpec.tapToDismiss = true;
                OverlaysManager.getInstance().addOverlay(overlaySpec);
            }
        }

        /**
         * The view must be a FrameLayout, the outer container this listener is set on.
         */
        private void captureTouch(View view) {
            ((FrameLayout)view).requestDisallowInterceptTouchEvent(true);
            touchCaptured = true;
        }

        private void releaseTouch(View view) {
            ((FrameLayout)view).requestDisallowInterceptTouchEvent(false);
            touchCaptured = false;
        }

        /**
         * A velocity counts only between the minimum and the maximum fling velocity, so readings
         * beyond the system maximum are not a fling.
         */
        private boolean isLeftFling(float velocityX) {
            return velocityX >= minFlingVelocity && velocityX <= maxFlingVelocity;
        }

        private boolean isRightFling(float velocityX) {
            return velocityX <= -minFlingVelocity && velocityX >= -maxFlingVelocity;
        }

        /**
         * More than half open; at 150 px open that means above 75 px.
         */
        private boolean isRemoveMostlyVisible() {
            return marginOffsetPX > maxMarginOffsetPx / 2.0f;
        }

        /**
         * Duration scales with the distance left: from 75 to 150 px with 150 px open takes 125 ms.
         * Zero distance schedules nothing. The task gets a reference to its own Timer so it can
         * cancel it and tell whether it is still the current animation.
         */
        private void snapMargin(View view, float endMarginOffsetPX) {
            cancelSnapAnimation();
            float snapDurationMS = MAX_SNAP_DURATION_MS * ((Math.abs(endMarginOffsetPX - marginOffsetPX) / maxMarginOffsetPx));
            if (snapDurationMS != 0) {
                Interpolator interpolator = new DecelerateInterpolator(DECELERATION_FACTOR);
                SnapTimerTask snapTask = new SnapTimerTask(adapter, context, view, this, marginOffsetPX, endMarginOffsetPX, snapDurationMS, interpolator, false, tileInfo);
                timer = new Timer();
                snapTask.timer = timer;
                timer.schedule(snapTask, 0, FRAME_PERIOD_MS);
            }
        }

        /**
         * Runs to the full width with an accelerating curve and removal after the last frame.
         * Example: width 1000 and offset 150 take 212.5 ms; an offset already at the width
         * schedules nothing.
         */
        private void completeSnapMargin(View view) {
            cancelSnapAnimation();
            float snapDurationMS = MAX_SNAP_DURATION_MS * ((Math.abs(view.getWidth() - marginOffsetPX) / view.getWidth()));
            if (snapDurationMS != 0) {
                Interpolator interpolator = new AccelerateInterpolator(ACCELERATION_FACTOR);
                SnapTimerTask snapTask = new SnapTimerTask(adapter, context, view, this, marginOffsetPX, view.getWidth(), snapDurationMS, interpolator, true, tileInfo);
                timer = new Timer();
                snapTask.timer = timer;
                timer.schedule(snapTask, 0, FRAME_PERIOD_MS);
            }
        }

        /**
         * Clearing the field also makes frames already posted by the old task ignore themselves,
         * since they compare the listener's timer with their own.
         */
        private void cancelSnapAnimation() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Straight-line distance; dx 3 and dy 4 give 5.
         */
        private float totalDisplacement(float dx, float dy) {
            return (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        }

        /**
         * Runs on the Timer's thread and touches views only through runOnUiThread, so the context
         * must be an Activity. The view and listener are weak, and the task stops itself once
         * either is collected.
         */
        private static class SnapTimerTask extends TimerTask {
            private final WeakReference<View> viewRef;
            private final WeakReference<SwipeToRemoveOnTouchListener> listenerRef;
            private final float startMarginOffsetPX;
            private final float endMarginOffsetPX;
            private float phaseDuration;
            private Interpolator interpolator;
            private long startTime;
            private final boolean removeAfterSnap;
            private final Context context;
            private final IScanV3TileAdapter adapter;
            private final TileInfoV2 tileInfo;
            private Timer timer;

            protected SnapTimerTask(IScanV3TileAdapter adapter, Context context, View view, SwipeToRemoveOnTouchListener listener,
                                    float startMarginOffsetPX, float endMarginOffsetPX, float phaseDuration,
                                    Interpolator interpolator, boolean removeAfterSnap, TileInfoV2 tileInfo) {
                this.adapter = adapter;
                this.context = context;
                this.tileInfo = tileInfo;
                this.viewRef = new WeakReference<View>(view);
                this.listenerRef = new WeakReference<SwipeToRemoveOnTouchListener>(listener);
                this.interpolator = interpolator;
                this.startMarginOffsetPX = startMarginOffsetPX;
                this.endMarginOffsetPX = endMarginOffsetPX;
                this.phaseDuration = phaseDuration;
                this.startTime = System.currentTimeMillis();
                this.removeAfterSnap = removeAfterSnap;
            }

            /**
             * Progress is wall-clock time since construction over the duration, capped at 1.
             * Example: start 0, end 150, 250 ms; at 100 ms the time fraction is 0.4, and the
             * curve's value, say 0.6, gives an offset of 90.
             */
            @Override
            public void run() {
                final View view = viewRef.get();
                final SwipeToRemoveOnTouchListener listener = listenerRef.get();
                if (view == null || listener == null) {
                    finish();
                    return;
                }
                final float animationPhaseTime = Math.min(1.0f, (System.currentTimeMillis() - startTime) / phaseDuration);
                final float interpolation = interpolator.getInterpolation(animationPhaseTime);
                final float newMarginOffsetPX = startMarginOffsetPX + (endMarginOffsetPX - startMarginOffsetPX) * interpolation;
                // Skip frames other than the last whose scheduled run is already late
                if (interpolation == 1.0f
                        || (System.currentTimeMillis() - scheduledExecutionTime()) < FRAME_PERIOD_MS) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A frame from a cancelled or replaced animation is dropped here.
                            if (listener.timer == timer) {
                                listener.setmarginOffsetPX(view, newMarginOffsetPX);
                            }
                        }
                    });
                }
                // A completing snap performs a click on the view and then has the adapter remove
                // the tile, in that order; in every case the final frame ends the task and its
                // Timer thread.
                if (interpolation == 1.0f) {
                    if (removeAfterSnap) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.performClick();
                                adapter.removeTile(tileInfo);
                            }
                        });
                    }
                    finish();
                }
            }

            /**
             * Cancels both the task and its Timer, so no thread is left running after the
             * animation.
             */
            private void finish() {
                cancel();
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    /**
     * Adds the product family id and title with a null first argument; the plus icon changes only
     * on the next bind.
     */
    private static class AddToListClickListener implements View.OnClickListener {
        private TileInfoV2 tileInfo;
        private ListAddController listAddController;

        public AddToListClickListener(TileInfoV2 tileInfo, ListAddController listAddController) {
            this.tileInfo = tileInfo;
            this.listAddController = listAddController;
        }

        @Override
        public void onClick(View view) {
            listAddController.addProductOrScanListEntry(null, tileInfo.productFamilyId, tileInfo.title);
        }
    }

    private static class KickDetailsPageOnClickListener implements View.OnClickListener {
        private WeakReference<ScanV3ViewHolderConfigurator> configuratorWeakReference;
        private ImageManager imageManager;
        private TileInfoV2 tileInfoV2;
        private View.OnClickListener scanClickListener;
        private View.OnClickListener receiptScanClickListener;

        public KickDetailsPageOnClickListener(ScanV3ViewHolderConfigurator configurator,
                                              ImageManager imageManager,
                                              TileInfoV2 tileInfoV2,
                                              View.OnClickListener scanClickListener,
                                              View.OnClickListener receiptScanClickListener) {
            this.configuratorWeakReference = new WeakReference<ScanV3ViewHolderConfigurator>(configurator);
            this.imageManager = imageManager;
            this.tileInfoV2 = tileInfoV2;
            this.scanClickListener = scanClickListener;
            this.receiptScanClickListener = receiptScanClickListener;
        }
        /**
         * Replaces the shared dialog with a new kick details dialog that gets both actions; the
         * scan action is null for a receipt-only tile, and the dialog uses the configurator's
         * eventLogger.
         */
        @Override
        public void onClick(View v) {
            ScanV3ViewHolderConfigurator configurator = configuratorWeakReference.get();
            if (configurator.dialog != null && configurator.dialog.isShowing()) {
                configurator.dialog.dismiss();
            }
            configurator.dialog = new KickDetailsPageDialog(v.getContext(),
                    imageManager, tileInfoV2, configurator.eventLogger, configurator.locationNotifier, configurator.locationDataSource,
                    configurator.notificationCenter, configurator.clientFlagsManager, this.scanClickListener, this.receiptScanClickListener);
            configurator.dialog.show();
        }
    }
}
