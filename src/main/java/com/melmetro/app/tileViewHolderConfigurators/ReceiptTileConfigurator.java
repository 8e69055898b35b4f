/*
 * Binds the receipt-scan tile of an offer. It shows the kick amount and colors the tile as active,
 * locked or unclickable, and it logs views and taps. A tap on the receipt button goes to
 * attachScanListener. That method picks a store-chooser listener when several locations apply,
 * otherwise a direct scan listener, and passes it through the age check. A store picked in the
 * chooser returns through onLocationPicked, which either launches the receipt scan or opens store
 * details. A tap on the lock view enqueues the receipt lock overlay and logs it.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.R.id;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.account.UserAccount;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import app.location2.LocationAvailableDialog;
import app.location2.LocationRepository2;
import app.overlay6.OverlaysManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import app.telrito.ReceiptLockOverlay;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ScanClickUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import app.overlay9.ServiceLocator;
import location.DistanceCalculator;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiptTileConfigurator extends TileViewHolderConfigurator implements LocationAvailableDialog.LocationPickListener {

    /**
     * Group 1 is an optional decimal rate before the slash, and group 2 is an optional amount
     * after it that may start with "$". matches() needs the whole text to fit. For example, "2
     * kicks / $1" gives "2" and "$1", but any text after the amount fails the match.
     */
    private static final String NUMERIC_REGEX = "^(\\d*\\.?\\d*)[^\\/\\d\\.]*\\/[^\\/\\d\\.\\$]*(\\$?\\d*\\.?\\d*)";

    public Context context;
    /**
     * The screen is held weakly so this configurator does not keep it alive. get() may therefore
     * return null once the screen is gone.
     */
    public WeakReference<AppScreen> screenRef;
    public AgeVerificationController ageVerificationController;
    public LocationRepository2 locationDataSource;
    public DeepLinkRouter urlDispatcher;
    public NotificationCenter notificationCenter;
    public DistanceCalculator locationNotifier;
    public UserAccount userAccount;
    public UnlockReceiptManager unlockReceiptManager;
    /**
     * One listener object is shared by the lock views of all holders.
     */
    public View.OnClickListener lockClickListener = ReceiptTileConfigurator.this::showTelriTo;

    public ReceiptTileConfigurator(AppScreen screen, Context context,
                                   LocationRepository2 locationDataSource,
                                   AgeVerificationController ageVerificationController,
                                   DeepLinkRouter urlDispatcher,
                                   NotificationCenter notificationCenter,
                                   DistanceCalculator locationNotifier,
                                   UserAccount userAccount,
                                   UnlockReceiptManager unlockReceiptManager) {
        this.context = context;
        this.screenRef = new WeakReference<>(screen);
        this.ageVerificationController = ageVerificationController;
        this.locationDataSource = locationDataSource;
        this.urlDispatcher = urlDispatcher;
        this.notificationCenter = notificationCenter;
        this.locationNotifier = locationNotifier;
        this.userAccount = userAccount;
        this.unlockReceiptManager = unlockReceiptManager;
    }

    /**
     * Enqueues an overlay whose type is the name the locator registers for ReceiptLockOverlay,
     * then logs action 7 followed by the dismissed event.
     */
    private void showTelriTo(View view) {
        OverlaySpec spec = new OverlaySpec();
        spec.overlayType = ServiceLocator.getInstance().getNameForClass(ReceiptLockOverlay.class);
        OverlaysManager.getInstance().enqueue(spec);
        logOverlayAction(7);
        logOverlayDismissed();
    }

    /**
     * The click is only routed to attachScanListener, with the clicked view passed along.
     */
    private void onReceiptButtonClick(TileViewHolder holder, TileInfoV2 tileInfo, View view) {
        attachScanListener(view, holder, tileInfo);
    }

    @Override
    public void onLocationPicked(boolean isForReceiptScan, BasicLocationInfoV2 locationInfo,
                                 String productFamilyId, String bundleId, int tilePosition) {
        // A receipt scan dereferences the weak screen at this moment, while store details receive
        // the WeakReference itself.
        if (isForReceiptScan) {
            ScanBarcodeTileConfigurator.launchReceiptScan(screenRef.get(), urlDispatcher,
                    tilePosition, locationInfo.chainId, locationInfo.locationId, productFamilyId,
                    bundleId, 198);
        } else {
            ScanBarcodeTileConfigurator.openStoreDetails(screenRef, locationDataSource,
                    locationInfo.locationId, 194);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_detail_receipt_tile;
    }

    @Override
    public void bindViewHolder(final TileViewHolder holder, final TileInfoV2 tileInfo) {
        setFullSpan(holder);
        SKTextView tv_numKicks = (SKTextView) holder.findView(id.num_kicks);
        SKTextView tv_kicksLabel = (SKTextView) holder.findView(id.kicks_label);
        ImageView iv_receiptImage = (ImageView) holder.findView(id.receipt_image);
        SKButton b_receiptButton = holder.findButton(id.receipt_button);
        View v_receiptLock = holder.findView(id.receipt_lock);

        // Reset all receipt tile state
        iv_receiptImage.setImageResource(R.drawable.receipt_icon);
        tv_numKicks.setTextColorResource(R.color.melmetroBlue);
        tv_kicksLabel.setTextColorResource(R.color.melmetroBlue);
        v_receiptLock.setVisibility(View.GONE);

        if (TileUtils.isReceiptAmountTextOnly(tileInfo)) {
            // parse the kick rate and dollar amount out of the text
            Pattern p = Pattern.compile(NUMERIC_REGEX);
            Matcher m = p.matcher(tileInfo.receiptKickAmountText);
            // Both groups can match empty text, for example "/x"; a group 1 without a digit is
            // shown as text, as Float.valueOf would throw on it.
            if (m.matches() && m.groupCount() >= 2 && !m.group(1).replace(".", "").isEmpty()) {
                // The rate is rounded for the plural lookup. For example, "2.6/$5" gives 3, and
                // the string is formatted with 3 and "$5".
                float kickRate = Float.valueOf(m.group(1));
                int kickRateInt = Math.round(kickRate);
                String dollarAmount = m.group(2);
                tv_numKicks.setText(context.getResources().getQuantityString(R.plurals.common_scan_kick_rate, kickRateInt, kickRateInt, dollarAmount));
            } else {
                tv_numKicks.setText(tileInfo.receiptKickAmountText);
            }
            tv_kicksLabel.setVisibility(View.GONE);
        } else {
            tv_numKicks.setText(NumberFormatter.formatWholeNumber(tileInfo.receiptScanKicks));
            tv_kicksLabel.setVisibility(View.VISIBLE);
        }

        final int blueColor = context.getResources().getColor(R.color.blue_0_152_214);
        final int grayColor = context.getResources().getColor(R.color.gray_2_of_7);

        // The tile is active only if the scan is not completed and at least one of locationId,
        // chainId or locationIds is set. Otherwise it is drawn gray with a disabled, unclickable
        // button.
        if (!tileInfo.receiptScanCompleted && (tileInfo.locationId != null || tileInfo.chainId != null || tileInfo.locationIds != null)) {
            tv_numKicks.setTextColor(blueColor);
            tv_kicksLabel.setTextColor(blueColor);
            iv_receiptImage.setImageResource(R.drawable.receipt_icon);
            b_receiptButton.setButtonState(true);
            b_receiptButton.setOnClickListener(v -> onReceiptButtonClick(holder, tileInfo, v));

            // With an unlock available, the icon and text turn gray and the lock view is shown
            // with the shared lock listener. The button keeps the listener set just above. Action
            // 3 is logged on every such bind.
            if (unlockReceiptManager.isUnlockAvailable()) {
                // Set unclickable state then update receipt lock overlay state
                iv_receiptImage.setImageResource(R.drawable.receipt_gray_lock);
                tv_numKicks.setTextColorResource(R.color.gray_5_of_7);
                tv_kicksLabel.setTextColorResource(R.color.gray_5_of_7);
                v_receiptLock.setVisibility(View.VISIBLE);
                v_receiptLock.setOnClickListener(lockClickListener);
                logOverlayAction(3);
            }
        } else {
            // Unclickable state
            iv_receiptImage.setImageResource(R.drawable.receipt_gray_icon);
            tv_kicksLabel.setTextColor(grayColor);
            tv_numKicks.setTextColor(grayColor);
            b_receiptButton.setButtonState(false);
            b_receiptButton.setClickable(false);
        }

        bindReceiptEvents(holder, tileInfo);
    }

    public void logOverlayDismissed() {
        EventData data = new EventData(398, 3);
        data.setScreen(173);
        eventLogger.logEvent(data);
    }

    public void logOverlayAction(int actionId) {
        EventData data = new EventData(396, actionId);
        data.setScreen(173);
        eventLogger.logEvent(data);
    }

    /**
     * More than one location id opens the store chooser, with this configurator as the pick
     * callback. A null list or a single location goes straight to the receipt scan with the
     * holder's layout position. The chosen listener is not attached to the view. It is handed,
     * with the view, to the age verification controller.
     */
    public void attachScanListener(View view, TileViewHolder holder, TileInfoV2 tileInfo) {
        View.OnClickListener listener;
        if (tileInfo.locationIds != null && tileInfo.locationIds.size() > 1) {
            listener = new ScanClickUtils.AvailableStoreOnClickListener(this, screenRef,
                    locationDataSource, locationNotifier, notificationCenter, userAccount, tileInfo,
                    tileInfo.dataPos, true);
        } else {
            listener = new ScanClickUtils.GoToReceiptScanClickListener(tileInfo, holder.getLayoutPosition(),
                    screenRef, new WeakReference<LocationRepository2>(locationDataSource),
                    new WeakReference<DeepLinkRouter>(urlDispatcher));
        }

        ageVerificationController.checkAgeAndProceed(
                tileInfo, view, listener, null);
    }

    /**
     * The event is marked repeatable and uses the tile's data position as its action id, where the
     * product tile uses the layout position. The receipt kicks are added through TileUtils before
     * binding.
     */
    public void bindReceiptEvents(TileViewHolder holder, TileInfoV2 tileInfo) {
        SKButton b_receiptButton = holder.findButton(id.receipt_button);

        EventData data = new EventData(340, 4);
        data.setChainId(tileInfo.chainId);
        data.setProductFamilyId(tileInfo.productFamilyId);
        TileUtils.logReceiptKicks(tileInfo, data);
        ViewLoggable.LogElementParams p = new ViewLoggable.LogElementParams();
        applyEventCoordinators(p);
        p.repeatable = true;
        p.contentView = holder.itemView;
        p.actionId = tileInfo.dataPos;
        b_receiptButton.bindElement(data, eventLogger, p);
    }
}
