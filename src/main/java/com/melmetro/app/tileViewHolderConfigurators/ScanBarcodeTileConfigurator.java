/*
 * Binds product scan tiles in a recycled list. bindViewHolder turns one TileInfoV2 into kicks
 * counts, barcode and receipt icon colors, overlays, click listeners and log bindings, while
 * bindImage loads the product image through Glide and onViewRecycled clears it between uses. The
 * log records built by buildScanLogRecord and logTileImpression read the current screen and the
 * tile provider through weak references, so each is checked before use. Static helpers build
 * string parameter maps and navigate to the scan, receipt scan or store details screens, and
 * onLocationPicked routes a picked location to one of the last two. FailedScanClickListener
 * reports a failed offline scan and, once the overlay it opens is dismissed, refreshes the product
 * and hides the failed-scan overlay.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.products.ScanScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.CountdownBonusStore;
import com.melmetro.app.store.PhysicalStoreDetailsScreen;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.ui.receipts.ProductSelectorScreen;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ScanClickUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.util.analytics.extensions.TileInfoExtensionsKt;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsTracker;
import analytics.EventData;
import app.feed.decoration.TileViewHolder;
import app.overlay.OverlayListener;
import app.location2.CpgLocationScreen;
import app.location2.LocationAvailableDialog;
import app.location2.LocationRepository2;
import com.melmetro.app.cpg.CPGCategoryScreen;
import app.overlay6.AbstractOverlay;
import app.screen.registry.ScreenRegistry;
import app.scanning.OfflineScanManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Configures scan barcode tiles bound by a RecyclerView.
 */
public class ScanBarcodeTileConfigurator extends TileViewHolderConfigurator implements LocationAvailableDialog.LocationPickListener, OverlayListener {

    /**
     * Answers three questions per tile: whether its product family was already awarded, how many
     * failed offline scans are stored locally, and, in the failed-scan listener, which product to
     * refresh.
     */
    public OfflineScanManager scanDataSource;
    /**
     * Built once in the constructor and shared by the receipt lock layout of every tile bound by
     * this configurator; a click only logs a scan action.
     */
    public View.OnClickListener clickListener;
    public LocationRepository2 locationDataSource;
    public DeepLinkRouter urlDispatcher;
    /**
     * Held weakly so this configurator does not keep the screen alive; get() can return null, and
     * the code that uses it checks for that first.
     */
    public WeakReference<AppScreen> screenRef;
    /**
     * Read only by dismissDialog, which acts only while it is non-null and showing.
     */
    public Dialog dialog;
    /**
     * Held weakly like screenRef; when it has been cleared, the product hierarchy id lookup by
     * position is skipped.
     */
    public WeakReference<TileInfoProvider> adapterRef;
    public AgeVerificationController ageVerificationController;
    public Context context;
    /**
     * Read only by isLimitedChain for the stored scan limit.
     */
    public AppPreferences appPreferences;
    /**
     * Decides whether the receipt lock layout is shown and clickable for tiles with receipt kicks.
     */
    public UnlockReceiptManager unlockReceiptManager;

    /**
     * Only stores its dependencies. The screen and the adapter are wrapped in weak references, and
     * all the others are kept as strong references.
     */
    public ScanBarcodeTileConfigurator(Context context,
                                       LocationRepository2 locationDataSource,
                                       UnlockReceiptManager unlockReceiptManager,
                                       AppScreen currentScreen,
                                       TileInfoProvider adapter,
                                       DeepLinkRouter urlDispatcher,
                                       OfflineScanManager scanDataSource,
                                       AgeVerificationController ageVerificationController,
                                       AppPreferences appPreferences) {
        // The lambda runs only when a lock layout is clicked, after construction is done, so the
        // order of the field assignments below does not matter to it.
        clickListener = view -> onReceiptLockClick(view);
        this.context = context;
        this.locationDataSource = locationDataSource;
        this.urlDispatcher = urlDispatcher;
        this.scanDataSource = scanDataSource;
        this.ageVerificationController = ageVerificationController;
        screenRef = new WeakReference<>(currentScreen);
        adapterRef = new WeakReference<>(adapter);
        this.appPreferences = appPreferences;
        this.unlockReceiptManager = unlockReceiptManager;
    }

    /**
     * Interface for the object thats passed into this class. It handles the data being bound.
     *
     */
    public interface TileInfoProvider {
        /**
         * Looked up by the tile's layout position to read the product hierarchy id when the
         * current screen is not a location screen.
         */
        TileInfoV2 getTileInfo(int position);
    }

    /**
     * Notified of the position of the tile that was selected.
     */
    public interface TilePositionListener {
        /**
         * Both openScanScreen and launchReceiptScan call this before navigating, but only if the
         * screen implements the interface.
         */
        void onTileSelected(int position);
    }

    /**
     * {@Link ViewHolder} items used in a RecyclerView are defined from this layout resource.
     *
     * @return int value used as the id for a layout in the application.
     */
    @Override
    public int getLayoutId() {
        return R.layout.scan_barcode_tile_v3;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        // Clears product_image through the base class helper whenever a holder is recycled, before
        // it is bound to another tile.
        clearImage(holder, R.id.product_image);
    }

    /**
     * Loads the product image of the tile.
     *
     * @param holder The {@Link TileViewHolder} holding the product image.
     * @param tileInfo The {@Link TileInfoV2 data value} to show.
     */
    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        // A null tile skips the load, so the image view keeps whatever it held before.
        if (tileInfo == null) {
            return;
        }
        final ImageView imageView = holder.findImageView(R.id.product_image);
        // Only the background is swapped: the outlined gray rectangle when loading fails, and none
        // once a drawable arrives. Both callbacks return false, so Glide still goes on with its
        // own handling of the target.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setBackgroundResource(R.drawable.gray_2_of_6_outlined_rectangle);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Looks the view up again through the holder. The id is the same as the imageView
                // captured above.
                holder.findImageView(R.id.product_image).setBackground(null);
                return false;
            }
        };
        // The request is tied to the holder's itemView, so Glide scopes the load to that view.
        GlideApp.withView(holder.itemView).load(tileInfo.mainImageUrl)
                .listener(listener).into(imageView);
    }

    /**
     * This binds the tile Info data model to the view holder itself.
     *
     *  -> This constructs the UI from the data provided to the RecyclerView
     */
    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        // Scan tiles always take the full span of the list.
        setFullSpan(holder);

        int blueColor = this.context.getColor(R.color.blue_0_152_214);
        int grayColor = this.context.getColor(R.color.gray_2_of_7);
        int purpleColor = this.context.getColor(R.color.purple);
        // numKicks only ever has kicks added to it, so it ends up equal to kicks.
        int numKicks = 0;
        int kicks = 0;
        TextView kicksTextVw = holder.findTextView(R.id.num_kicks);
        ImageView barcodeImgVw = holder.findImageView(R.id.barcode_image);
        TextView scanBonusView = holder.findTextView(R.id.scan_bonus_multiplier);
        View receiptLayout = holder.findView(R.id.receipt_layout);
        TextView receiptKicksTextVw = holder.findTextView(R.id.receipt_num_kicks);
        ImageView receiptImgVw = holder.findImageView(R.id.receipt_image);
        TextView mprTextVw = holder.findTextView(R.id.mpr_info_text);
        View receiptLockLayout = holder.findView(R.id.receipt_lock_layout);

        // Holders are reused, and the branches below set the tint, bonus label and lock layout
        // only in some cases. These resets stop a previous tile's state from leaking into this
        // one.
        ImageViewCompat.setImageTintList(barcodeImgVw, null);
        scanBonusView.setVisibility(View.GONE);
        receiptLockLayout.setVisibility(View.GONE);

        // These two flags decide the barcode color, the kicks total, the failed-scan overlay and
        // whether the scan cell is clickable.
        boolean hasPendingScans = TileUtils.hasPendingBarcodeKicks(tileInfo);
        boolean hasPendingReceipt = TileUtils.hasPendingReceiptKicks(tileInfo);
        TextView titleVw = holder.findTextView(R.id.product_title);
        titleVw.setText(tileInfo.title);
        // Set receipt kicks and show/hide receipt icon
        int receiptKicksNum = 0;
        // A kick amount that hasValue does not accept leaves kicks at 0, which hides the separator
        // and keeps showScanKicks false.
        if (TypeUtils.hasValue(tileInfo.kickAmount)) {
            kicks = tileInfo.kickAmount;
        }
        if (TypeUtils.hasValue(tileInfo.receiptScanKicks)) {
            receiptKicksNum = tileInfo.receiptScanKicks;
        }
        // A text-only receipt amount counts as showing receipt kicks even when the numeric receipt
        // kicks are 0.
        boolean useReceiptTextKicks = TileUtils.isReceiptAmountTextOnly(tileInfo);

        boolean showScanKicks = kicks > 0;
        boolean showReceiptKicks = receiptKicksNum > 0 || useReceiptTextKicks;
        View separator = holder.findView(R.id.separator);
        // The separator appears only when both the scan kicks and the receipt kicks are shown.
        separator.setVisibility(showScanKicks && showReceiptKicks ? View.VISIBLE : View.GONE);
        // Pending scans on a chain that is not limited get a blue barcode. It turns purple with a
        // multiplier label only when the tile has a countdown multiplier and the shared
        // CountdownBonusStore says the scan bonus is active. Every other case gets a gray barcode.
        if (hasPendingScans && !isLimitedChain(tileInfo.chainId)) {
            if(tileInfo.countdownBonusScanMultiplier != null){
                CountdownBonusStore countdownBonusStore = CountdownBonusStore.instance;
                if (countdownBonusStore.isScanBonusActive()) {
                    kicksTextVw.setTextColor(purpleColor);
                    barcodeImgVw.setImageResource(R.drawable.barcode_gray);
                    ImageViewCompat.setImageTintList(barcodeImgVw, ColorStateList.valueOf(purpleColor));
                    // The label text comes from the store's formatter for the tile's own
                    // multiplier value.
                    String multiplierStr = countdownBonusStore.formatMultiplierDouble(tileInfo.countdownBonusScanMultiplier);
                    scanBonusView.setText(multiplierStr);
                    scanBonusView.setVisibility(View.VISIBLE);
                } else {
                    kicksTextVw.setTextColor(blueColor);
                    barcodeImgVw.setImageResource(R.drawable.barcode);
                }
            } else {
                kicksTextVw.setTextColor(blueColor);
                barcodeImgVw.setImageResource(R.drawable.barcode);
            }
        }
        else {
            kicksTextVw.setTextColor(grayColor);
            barcodeImgVw.setImageResource(R.drawable.barcode_gray);
            scanBonusView.setVisibility(View.GONE);
        }

        // The number shown is videoKicks, plus kicks while scans are pending, and it falls back to
        // kicks when that sum is below 1. With videoKicks 5 and kicks 10 and scans pending, it
        // shows 15. With the same values and no pending scans, it shows 5. With videoKicks 0,
        // kicks 10 and nothing pending, the sum 0 falls back to 10.
        int adsImpressedNum = 0;
        if (TypeUtils.hasValue(tileInfo.videoKicks)) {
            adsImpressedNum = tileInfo.videoKicks;
        }
        if(hasPendingScans) {
            adsImpressedNum += kicks;
        }
        numKicks += kicks;
        kicksTextVw.setVisibility(View.VISIBLE);
        barcodeImgVw.setVisibility(View.VISIBLE);
        if (adsImpressedNum < 1) kicksTextVw.setText(String.valueOf(numKicks));
        else kicksTextVw.setText(String.valueOf(adsImpressedNum));

        // dim the tile if we have already claimed something from the product
        if (scanDataSource.isFamilyIdAwarded(tileInfo.productFamilyId)) {
            // An awarded product family gets the pending-scan overlay, and later steps also make
            // its scan cell unclickable.
            holder.findView(R.id.pending_scan_overlay).setVisibility(View.VISIBLE);
        }
        else {
            holder.findView(R.id.pending_scan_overlay).setVisibility(View.GONE);
        }

        // show the failed offline scan overlay if this product has a failed scan
        View failedOfflineScanOverlay = holder.findView(R.id.failed_offline_scan_overlay);
        // The stored local count for the product family is used three ways: as the condition for
        // the overlay, as the listener's scanErrorCode, and as the offline failure status in the
        // log records.
        int countOfFailedScans = scanDataSource.getLocalProductCount(tileInfo.productFamilyId);
        // The overlay and its listener are shown only when scans are pending, the tile's scan is
        // not completed, and the local count is nonzero.
        if (hasPendingScans && !tileInfo.scanCompleted && countOfFailedScans != 0) {
            failedOfflineScanOverlay.setVisibility(View.VISIBLE);
            failedOfflineScanOverlay.setOnClickListener(new FailedScanClickListener(context, scanDataSource, failedOfflineScanOverlay, tileInfo.productFamilyId, scanDataSource.getLocalProductCount(tileInfo.productFamilyId), buildScanLogRecord(tileInfo, holder.getLayoutPosition(), countOfFailedScans), eventLogger));
        } else {
            failedOfflineScanOverlay.setVisibility(View.GONE);
            failedOfflineScanOverlay.setOnClickListener(null);
            countOfFailedScans = 0; // set to 0 so we don't log a failed view because we won't be showing it.
        }

        View specialDealLogoVw = holder.findImageView(R.id.special_deal);
        // The special-deal badge shows only when isSpecial passes TypeUtils.isTrue.
        specialDealLogoVw.setVisibility(TypeUtils.isTrue(tileInfo.isSpecial) ? View.VISIBLE : View.GONE);

        RelativeLayout scanCellContainer = (RelativeLayout) holder.findView(R.id.scan_cell);
        ViewGroup.LayoutParams layoutParams = scanCellContainer.getLayoutParams();
        // Side margins are zeroed only when the params support margins, and requestLayout applies
        // the change to a possibly reused view.
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams)layoutParams).rightMargin = 0;
        }
        scanCellContainer.requestLayout();

        // These params are marked repeatable and passed to the scan cell's element binding below.
        ViewLoggable.LogElementParams elementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(elementParams);
        elementParams.repeatable = true;

        // bind scan cell
        if (!(hasPendingScans || hasPendingReceipt)
                || scanDataSource.isFamilyIdAwarded(tileInfo.productFamilyId)) {
            // The cell is not clickable when nothing is pending, whether scan or receipt, or when
            // the family is already awarded. Clearing the listener stops a click handler from a
            // previous binding from firing.
            holder.findView(R.id.scan_cell).setOnClickListener(null);
            holder.findView(R.id.scan_cell).setClickable(false);
        }
        else {
            if (screenRef != null) {
                // The offer details listener is set before the screen is resolved. Element logging
                // is bound only while the screen is still alive and the container implements
                // ViewLoggable.
                setScanClickListener(scanCellContainer, tileInfo, holder.getLayoutPosition());

                AppScreen screen = screenRef.get();
                if (screen != null) {
                    if (scanCellContainer instanceof ViewLoggable) {
                        ((ViewLoggable) scanCellContainer).bindElement(buildScanLogRecord(tileInfo, holder.getLayoutPosition(), countOfFailedScans), screen.getEventLogger(), elementParams);
                    }
                }
            }
        }

        // Bind receipt layout
        if (showReceiptKicks) {
            // The minimum purchase requirement line is shown only when it has a value, and it is
            // formatted into the tile string resource.
            if (TypeUtils.hasValue(tileInfo.minimumPurchaseRequirement)) {
                mprTextVw.setText(context.getString(R.string.scan_v3_tile_mpr_info_text, tileInfo.minimumPurchaseRequirement));
                mprTextVw.setVisibility(View.VISIBLE);
            } else {
                mprTextVw.setVisibility(View.GONE);
            }

            // The label is either the text-only amount or the formatted whole number. A completed
            // receipt scan switches the icon and the text color to gray.
            String receiptKickText = useReceiptTextKicks ? tileInfo.receiptKickAmountText : NumberFormatter.formatWholeNumber(receiptKicksNum);
            int receiptIconResId = R.drawable.receipt_icon;
            int textColor = blueColor;
            if (TypeUtils.isTrue(tileInfo.receiptScanCompleted)) {
                receiptIconResId = R.drawable.receipt_gray_icon;
                textColor = grayColor;
            }

            receiptKicksTextVw.setText(receiptKickText);
            receiptKicksTextVw.setTextColor(textColor);
            receiptImgVw.setImageResource(receiptIconResId);

            receiptLayout.setVisibility(View.VISIBLE);
            receiptKicksTextVw.setVisibility(View.VISIBLE);
            receiptImgVw.setVisibility(View.VISIBLE);

            // unlock product receipt feature code
            if (unlockReceiptManager.isUnlockEnabled()) {
                // handle the unlock click on the kicks
                receiptLockLayout.setOnClickListener(clickListener);

                // layout and show the receipt kicks for the product
                receiptLockLayout.setVisibility(View.VISIBLE);

                // receiptLockLayout was hidden at the start of this bind, so it stays visible only
                // for bindings where unlocking is enabled.
                TextView receiptLockKicksTextVw = holder.findTextView(R.id.receipt_lock_num_kicks);
                ImageView receiptLockImgVw = holder.findImageView(R.id.receipt_lock_image);

                receiptLockKicksTextVw.setVisibility(View.VISIBLE);
                receiptLockImgVw.setVisibility(View.VISIBLE);
                // Unlike the main receipt label, the lock label uses String.valueOf for the number
                // rather than NumberFormatter.
                String receiptLockKickText = useReceiptTextKicks ? tileInfo.receiptKickAmountText : String.valueOf(receiptKicksNum);
                receiptLockKicksTextVw.setText(receiptLockKickText);

                // Action 3 is logged on every bind that shows the lock layout, so a tile bound
                // again while scrolling logs it again.
                logScanAction(3);
            }
        } else {
            // With no receipt kicks to show, every receipt view and the purchase requirement line
            // are hidden so a reused holder shows none of them.
            mprTextVw.setVisibility(View.GONE);
            receiptLayout.setVisibility(View.GONE);
            receiptKicksTextVw.setVisibility(View.GONE);
            receiptImgVw.setVisibility(View.GONE);
        }

        final View cellContainerView = holder.findView(R.id.scan_cell_container);
        // Removes any touch listener left from an earlier binding. The impression logged next uses
        // the layout position as both the lookup position and the element id.
        cellContainerView.setOnTouchListener(null);

        //Bind log impression
        logTileImpression(holder.findUserEventImageView(R.id.product_image), tileInfo, holder.getLayoutPosition(), cellContainerView, countOfFailedScans);
    }

    /**
     * Dismisses the dialog if it is showing.
     *
     */

    public void dismissDialog() {
        // A null or already hidden dialog is left alone.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Checks whether the current screen is a location or product details screen.
     */
    public final boolean isLocationScreen() {
        // A cleared reference yields null, which matches neither instanceof check, so the result
        // is false.
        AppScreen screen = screenRef.get();
        return screen instanceof CpgLocationScreen || screen instanceof CPGCategoryScreen;
    }

    /**
     * A null or empty list of location ids gives false. The tile itself must not be null.
     */
    public static boolean hasLocationIds(TileInfoV2 tileInfo) {
        List<String> locationIds = tileInfo.locationIds;
        return locationIds != null && locationIds.size() > 0;
    }

    public void setScanClickListener(View scanContainer, TileInfoV2 tileInfo, int position) {
        // A null container is ignored. The offer details listener gets the screen as it is at bind
        // time, which may be null.
        if (scanContainer == null) return;
        scanContainer.setClickable(true);
        scanContainer.setOnClickListener(new ScanClickUtils.OfferDetailsScreenOnClickListener(tileInfo, screenRef.get()));
    }

    /**
     * The view is made clickable even when the screen turns out to be gone and nothing else gets
     * bound.
     */
    public void setZoomClickListener(View view, TileInfoV2 tileInfo) {
        view.setClickable(true);
        // A cleared screen reference returns before any listener or logging is bound.
        AppScreen screen = screenRef.get();
        if (screen == null) {
            return;
        }
        view.setOnClickListener(new ScanClickUtils.ZoomClickListener(tileInfo, context, screen.getEventLogger()));
        // Event 145/4 in buildScanLogRecord has the same shape as the event 146/4 built here, and
        // this one carries only the product family id.
        EventData eventData = new EventData(Integer.valueOf(146), Integer.valueOf(4));
        eventData.setProductFamilyId(tileInfo.productFamilyId);
        ViewLoggable.LogElementParams elementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(elementParams);
        elementParams.repeatable = true;
        if (view instanceof ViewLoggable) {
            ((ViewLoggable) view).bindElement(eventData, screen.getEventLogger(), elementParams);
        }
    }

    /**
     * Builds event 145 with action 4 from the tile. On location screens the hierarchy id comes
     * from the tile itself; otherwise it comes from the adapter's tile at the given position, and
     * is left unset if the adapter is gone. The scan kicks are 0 once the scan is completed. An
     * errorCode of 0 leaves the offline failure status unset: with kickAmount 20, a completed scan
     * and errorCode 2, it records 20 kicks, 0 scan kicks and status 2.
     */
    public final EventData buildScanLogRecord(TileInfoV2 currentTile, int position, int errorCode) {
        EventData eventData;
        TileInfoProvider adapter = adapterRef.get();
        eventData = new EventData(Integer.valueOf(145), Integer.valueOf(4));
        eventData.setProductFamilyId(currentTile.productFamilyId);
        eventData.setMinimumAgeEligibility(ageVerificationController.ageFromPreferences(currentTile));
        if (isLocationScreen()) {
            eventData.setProductHierarchyId(currentTile.productHierarchyId);
        } else {
            if (adapter != null) {
                // Uses whatever tile the adapter returns at that position, which may differ from
                // currentTile.
                TileInfoV2 relatedTile = adapter.getTileInfo(position);
                eventData.setProductHierarchyId(relatedTile.productHierarchyId);
            }
        }
        eventData.setScanMissionId(currentTile.scanMissionId);
        eventData.setNumKicks(currentTile.kickAmount);
        if (currentTile.kickAmount != null) {
            eventData.setNumScanKicks(currentTile.scanCompleted ? 0 : currentTile.kickAmount);
        }
        TileUtils.logReceiptKicks(currentTile, eventData);
        if (errorCode != 0)
            eventData.setOfflineScanFailureStatus(errorCode);
        eventData.setVerticalListDataPos(currentTile.dataPos);
        return eventData;
    }

    /**
     * Logs nothing unless both the screen and the adapter are still reachable. It builds event 145
     * with action 3 and the same kick and hierarchy fields as buildScanLogRecord. actionId is the
     * layout position, and it is used for the adapter lookup, the actionId and the elementId.
     */
    public final void logTileImpression(UserEventImageView userEventView, TileInfoV2 currentTile, int actionId, View parentView, int errorCode) {
        AppScreen screen = screenRef.get();
        TileInfoProvider adapter = adapterRef.get();
        if (screen != null && adapter != null) {
            EventData impressionData = new EventData(Integer.valueOf(145), Integer.valueOf(3));
            impressionData.setVerticalListDataPos(currentTile.dataPos);
            impressionData.setProductFamilyId(currentTile.productFamilyId);
            if (isLocationScreen()) {
                impressionData.setProductHierarchyId(currentTile.productHierarchyId);
            } else {
                impressionData.setProductHierarchyId(adapter.getTileInfo(actionId).productHierarchyId);
            }
            impressionData.setScanMissionId(currentTile.scanMissionId);
            impressionData.setNumKicks(currentTile.kickAmount);
            if (currentTile.kickAmount != null) {
                impressionData.setNumScanKicks(currentTile.scanCompleted ? 0 : currentTile.kickAmount);
            }
            TileUtils.logReceiptKicks(currentTile, impressionData);
            if (errorCode != 0)
                impressionData.setOfflineScanFailureStatus(errorCode);

            ViewLoggable.LogElementParams elementParams = new ViewLoggable.LogElementParams();
            applyEventCoordinators(elementParams);
            elementParams.headerView = parentView;
            elementParams.actionId = actionId;
            elementParams.constraintKeys = new ArrayList<>();
            // The constraint key is added only when the image view has no drawable at the moment
            // of binding.
            if(userEventView.getDrawable() == null) {
                elementParams.constraintKeys.add("ImageConstraintKey");
            }
            elementParams.elementId = actionId;
            // The tile's tracking URL is attached as the tracking key for this impression binding.
            elementParams.trackingKey = currentTile.trackingUrl;
            userEventView.bindElement(impressionData, screen.getEventLogger(), elementParams);
        }
    }

    /**
     * The position listener is notified even when the dispatcher is null; in that case no dispatch
     * happens. locationId goes through String.valueOf, so a null id is sent as the text "null",
     * while a null chainId is stored as a null value.
     */
    public static void launchReceiptScan(AppScreen screen, DeepLinkRouter urlDispatcher, int position, String chainId, String locationId, String productFamilyId, String bundleId, int originElement) {
        // Update the selected tile index
        if (screen instanceof TilePositionListener) {
            ((TilePositionListener) screen).onTileSelected(position);
        }

        // launch receipt scan flow
        if (urlDispatcher != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("chain_id", chainId);
            params.put("origin_element", String.valueOf(originElement));
            params.put("location_id", String.valueOf(locationId));
            params.put("preselected_product_family_id", productFamilyId);
            params.put("preselected_bundle_id", bundleId);
            // The destination is the product selector screen inside the receipt scan activity,
            // turned into a URI string that the router dispatches with the parameters.
            String destUri = new ScreenLink(ReceiptScanActivity.class, ProductSelectorScreen.class, null).toUriString();
            urlDispatcher.dispatch(destUri, params);
        }
    }

    /**
     * screen must be non-null, because its event logger is read to fill origin_screen. The
     * analytics tap event is logged before navigation. origin_element 145 matches the event id
     * used by the scan log records.
     */
    public static void openScanScreen(AppScreen screen,
                                      TileInfoV2 tile,
                                      String locationId,
                                      String chainId,
                                      int position) {
        // Update the selected tile index
        if (screen instanceof TilePositionListener) {
            ((TilePositionListener) screen).onTileSelected(position);
        }

        // open camera scan screen
        HashMap<String, Object> tileProperties = TileInfoExtensionsKt.tileLocationProperties(tile);
        AnalyticsTracker.INSTANCE.logTapEvent("Scan Tapped", tileProperties);
        HashMap<String, String> params = new HashMap<>();
        params.put("origin_screen", screen.getEventLogger().screenEnum.toString());
        params.put("origin_element", String.valueOf(145));
        params.put("product_family_id", tile.productFamilyId);
        params.put("chain_id", chainId);
        params.put("location_id", locationId);
        params.put("chain_name", tile.chainName);
        params.put("product_id", tile.productId);
        // Kick amount is passed via toString when the scan is not completed; a tile with a
        // null kick amount stores the key with a null value.
        if (tile.scanCompleted) {
            params.put("num_kicks", "0");
        }
        else {
            params.put("num_kicks", tile.kickAmount != null ? tile.kickAmount.toString() : null);
        }
        params.put("offer_preview_image_url", tile.mainImageUrl);
        params.put("offer_large_image_url", tile.largeImageUrl);
        params.put("offer_description", tile.title);
        String availableForReceiptKicks = null;
        // Both receipt values are filled only when the tile has pending receipt kicks and the
        // value is non-null. Otherwise the key is still present with a null value.
        if (TileUtils.hasPendingReceiptKicks(tile) && tile.receiptScanKicks != null) {
            availableForReceiptKicks = tile.receiptScanKicks.toString();
        }
        params.put("receipt_kicks_available", availableForReceiptKicks);
        String receiptScanCompleted = null;
        if (TileUtils.hasPendingReceiptKicks(tile) && tile.receiptScanCompleted != null) {
            receiptScanCompleted = tile.receiptScanCompleted.toString();
        }
        params.put("receipt_scan_completed", receiptScanCompleted);
        params.put("image_rec_token_id", tile.imageRecScanTokenId);
        params.put("image_rec_scan_thumbnail_image_url", tile.imageRecScanThumbnailImageUrl);
        params.put("image_rec_scan_description_text", tile.imageRecScanDescriptionText);
        params.put("image_rec_scan_large_image_url", tile.imageRecScanLargeImageUrl);

        Double bonusMultiplier = tile.countdownBonusScanMultiplier;
        // Unlike the receipt keys, the multiplier key is left out entirely when the tile has no
        // countdown multiplier.
        if (bonusMultiplier != null) {
            params.put("ParamCountdownBonusScanMultiplier", String.valueOf(bonusMultiplier));
        }
        screen.goToScreen(ScanScreen.class, params);
    }

    /**
     * Navigates only when the location id resolves through the repository and the screen is still
     * alive; otherwise it does nothing. origin_screen is the registry's number for the screen
     * class, and a feature flag picks which of two store details screens opens.
     */
    public static void openStoreDetails(WeakReference<AppScreen> screenRef, LocationRepository2 locationDataSource,
                                        String locationId, int originElementId) {
        AppScreen screen = screenRef.get();
        BasicLocationInfoV2 location = locationDataSource.getLocation(locationId);
        if (location != null && screen != null) {
            // Redirect the user to store details screen
            HashMap<String, String> params = new HashMap<>();
            params.put("chain_id", location.chainId);
            params.put("location_id", location.locationId);
            params.put("location_name", location.name);
            int screenEnum = ScreenRegistry.getInstance().getScreenEnum(screen.getClass());
            params.put("origin_screen", Integer.toString(screenEnum));
            params.put("origin_element", String.valueOf(originElementId));
            Class targetClass = StoreDetailsScreen.class;
            if (FeatureFlagHelper.isStoreDetailsScreenV2Enabled()) {
                targetClass = PhysicalStoreDetailsScreen.class;
            }
            screen.goToScreen(targetClass, params);
        }
    }

    /**
     * All three checks must hold: the config flag is on, the stored scan limit is 0 or less, and
     * the chain id equals the hard-coded id. A null chain id gives false because equals is called
     * on the literal. When the result is true, bindViewHolder shows a gray barcode even while
     * scans are pending.
     */
    public boolean isLimitedChain(String checkChainId) {
        return AppConfig.getInstance().limitBbyScans &&
                appPreferences.getBestBuyScanLimit() <= 0 && "40560331".equals(checkChainId);
    }

    /**
     * location must be non-null. Receipt scans launch with origin element 198, and every other
     * pick opens store details with origin element 194.
     */
    @Override
    public void onLocationPicked(boolean isForReceiptScan, BasicLocationInfoV2 location, String productFamilyId, String bundleId, int position) {
        if (isForReceiptScan) {
            launchReceiptScan(screenRef.get(), urlDispatcher, position, location.chainId, location.locationId, productFamilyId, bundleId, 198);
        } else {
            openStoreDetails(screenRef, locationDataSource, location.locationId, 194);
        }
    }

    /**
     * Both overlay callbacks are empty in this class.
     */
    @Override
    public void onOverlayShown(OverlaySpec overlaySpec, AbstractOverlay overlay) {
    }

    @Override
    public void onOverlayDismissed(OverlaySpec overlaySpec, AbstractOverlay overlay) {

    }

    /**
     * The overlay view is held weakly so the listener does not keep a recycled view alive. The
     * product id and the log record are fixed when the listener is created at bind time.
     */
    public static class FailedScanClickListener implements View.OnClickListener, OverlayListener {
        public int scanErrorCode;
        public Context context;
        public OfflineScanManager scanDataSource;
        public WeakReference<View> overlayViewRef;
        public String productFamilyId;
        public EventData eventData;
        public ScreenLogger eventLogger;

        public FailedScanClickListener(Context context, OfflineScanManager scanDataSource, View overlayView, String productFamilyId, int scanErrorCode, EventData eventData, ScreenLogger eventLogger) {
            this.context = context;
            this.scanDataSource = scanDataSource;
            this.scanErrorCode = scanErrorCode;
            this.productFamilyId = productFamilyId;
            overlayViewRef = new WeakReference<>(overlayView);
            this.eventData = eventData;
            this.eventLogger = eventLogger;
        }

        @Override
        public void onOverlayShown(OverlaySpec overlaySpec, AbstractOverlay abstractOverlay) {

        }

        @Override
        public void onClick(View v) {
            // Passes itself as the overlay listener, so dismissing what opens here calls
            // onOverlayDismissed below.
            ScanClickUtils.showScanErrorToast(context, scanErrorCode, this);

            // With no logger, only the error is shown and nothing is logged.
            if (eventLogger != null) {
                eventLogger.onElementDetected(eventData);
            }
        }

        @Override
        public void onOverlayDismissed(OverlaySpec overlaySpec, AbstractOverlay abstractOverlay) {
            // refresh the product on dismissal and hide the failed scan overlay
            scanDataSource.refreshProduct(productFamilyId);
            // The product is refreshed even if the overlay view has been collected; only the
            // hiding is skipped.
            View overlayView = overlayViewRef.get();
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached only through clickListener, which is shared by every receipt lock layout.
     */
    private void onReceiptLockClick(View v) {
        logScanAction(7);
    }

    /**
     * Builds event 396 with the given action on screen 92 and logs it straight away, with none of
     * the element params used by the bound views.
     */
    public void logScanAction(int action) {
        EventData eventData = new EventData(Integer.valueOf(396), Integer.valueOf(action));
        eventData.setScreen(92);
        eventLogger.logRecord(eventData);
    }
}
