/*
 * Configures a receipt-scan header tile: it writes the title and subtitle, attaches an impression
 * log record and a click handler, and on the first bind for a chain it slides the whole list in
 * from above. A click logs its own record and then picks a path. The direct path dispatches the
 * receipt scan page through the URL dispatcher. The selector path either resolves a single
 * location or opens a location dialog, whose choice comes back through goToScreenFromDialog. The
 * selector path is only taken after setModulesForLocationSelectorDialog has supplied its modules.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.cpg.LocationAvailableDialog;
import com.melmetro.app.cpg.LocationDataSource;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.products.ScansListAdapter;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptKicksHeaderV2ViewHolderConfigurator extends ViewHolderConfigurator implements LocationAvailableDialog.IScanGoToScreen {

    // constants
    private static final int HEADER_ANIMATION_DURATION_MILLISECONDS = 400;
    /**
     * Header height in the units FrameConfigurator.pixelDimension converts from; the list starts
     * this far above its resting place when the slide-in animation begins.
     */
    private static final int MINIMUM_HEIGHT = 90;
    /**
     * Static, so every instance shares it for the life of the class: a chain id is added the first
     * time its header binds with an adapter, and it is never removed here, so the slide-in plays
     * at most once per chain id.
     */
    private static final List<String> ChainIdHistory = new ArrayList<String>();

    // data members
    private final URLDispatcher urlDispatcher;
    /**
     * May be null; with no adapter, binding never animates and never records the chain id.
     */
    private final ScansListAdapter screenAdapter;

    // Location data (if needed)
    private ImageManager imageManager;
    /**
     * These fields stay null until setModulesForLocationSelectorDialog sets them; they are only
     * read on the selector path or when building the dialog.
     */
    private LocationDataSource locationDataSource;
    private LocationNotifier locationNotifier;
    private LocationAvailableDialog locationSelectorDialog;
    private UserAccount userAccount;
    private NotificationCenter notificationCenter;
    /**
     * False until setModulesForLocationSelectorDialog runs; while false, every click uses the
     * tile's own chain and location ids.
     */
    private boolean showLocationSelector;

    /**
     * The URL dispatcher is required because every navigation goes through it; the adapter is
     * optional.
     */
    public ReceiptKicksHeaderV2ViewHolderConfigurator(URLDispatcher urlDispatcher, ScansListAdapter screenAdapter) {
        if (urlDispatcher == null) {
            throw new IllegalArgumentException("'urlDispatcher' can not be NULL");
        }
        this.urlDispatcher = urlDispatcher;
        this.screenAdapter = screenAdapter;
    }

    @Override
    public int getLayout() {
        return R.layout.scans_for_location_receipt_scan_header_v2;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, final TileInfoV2 tileInfo) {
        fillRow(viewHolder);
        viewHolder.getTextView(R.id.text_bold).setText(tileInfo.title);
        viewHolder.getTextView(R.id.text_message).setText(tileInfo.subtitle);

        UserEventRelativeLayout receiptScanHeader = (UserEventRelativeLayout) viewHolder.itemView;
        // The view gets an impression record with element 168 and action 3; the click record below
        // uses the same element and chain id with action 4.
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 168;
        logRecord.action = 3;
        logRecord.chainId = tileInfo.chainId;
        IUserEventView.OptionalSetupParams logParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(logParams);
        receiptScanHeader.setupEventLog(logRecord, eventLogger, logParams);

        receiptScanHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
                logRecord.element = 168;
                logRecord.action = 4;
                logRecord.chainId = tileInfo.chainId;
                eventLogger.detectedEvent(logRecord);
                // Example: with modules set and locationIds ["a"], "a" is looked up and, if found,
                // its own chain and location ids are used; if the lookup returns null, the click
                // does nothing more. With ["a","b"] the dialog opens. A null or empty list falls
                // through to the direct path with origin 168.
                if(showLocationSelector && tileInfo.locationIds != null && tileInfo.locationIds.size() > 0) {
                    if(tileInfo.locationIds.size() == 1) {
                        String locationId = tileInfo.locationIds.get(0);
                        BasicLocationInfoV2 locationInfo = locationDataSource.getLocation(locationId);
                        if(locationInfo != null) {
                            goToReceiptScanScreen(locationInfo.chainId, locationInfo.locationId, 168);
                        }
                    } else {
                        showLocationSelectorDialog(v, tileInfo);
                    }
                } else {
                    goToReceiptScanScreen(tileInfo.chainId, tileInfo.locationId, 168);
                }
            }
        });

        // The id is recorded before the animation starts, so later binds of the same chain, such
        // as after scrolling, do not replay it.
        if(!ChainIdHistory.contains(tileInfo.chainId) && screenAdapter != null) {
            ChainIdHistory.add(tileInfo.chainId);

            // The recycler view starts HEADER_HEIGHT_IN_PIXELS above its position and moves to
            // offset 0 over 400 ms; animating the recycler view moves every visible row, not just
            // the header.
            int HEADER_HEIGHT_IN_PIXELS = FrameConfigurator.pixelDimension(MINIMUM_HEIGHT, viewHolder.itemView);
            TranslateAnimation animation = new TranslateAnimation(0, 0, -HEADER_HEIGHT_IN_PIXELS, 0);
            animation.setDuration(HEADER_ANIMATION_DURATION_MILLISECONDS);
            screenAdapter.getRecyclerView().startAnimation(animation);
        }
    }

    /**
     * String.valueOf turns a null id into the text "null", so all three keys are always present in
     * the parameter map.
     */
    public void goToReceiptScanScreen(String chainId, String locationId, int originElement) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("chain_id", String.valueOf(chainId));
        params.put("origin_element", String.valueOf(originElement)); // Set Receipt Scan origin
        params.put("location_id", String.valueOf(locationId));

        // The receipt scan page is reached only through the URL built from this page identifier,
        // with the map above as its parameters.
        PageIdentifierV2 pageId = new PageIdentifierV2(ReceiptScanActivity.class, ReceiptScanScreen.class, null);
        urlDispatcher.dispatchURL(pageId.skUrl(), params);
    }

    /**
     * Turns on the selector path for all later clicks and stores the modules the dialog and
     * location lookup need; it must run before a click can reach those fields.
     */
    public void setModulesForLocationSelectorDialog(ImageManager imageManager, LocationNotifier locationNotifier,
                                                    UserAccount userAccount, LocationDataSource locationDataSource, NotificationCenter notificationCenter) {
        this.showLocationSelector = true;
        this.imageManager = imageManager;
        this.locationNotifier = locationNotifier;
        this.userAccount = userAccount;
        this.locationDataSource = locationDataSource;
        this.notificationCenter = notificationCenter;

    }

    /**
     * Any dialog still showing is dismissed before it is replaced, so only one is visible at a
     * time. This configurator is passed as the dialog's callback, so a choice returns to
     * goToScreenFromDialog.
     */
    public void showLocationSelectorDialog(View v, TileInfoV2 tileInfo) {

        if(locationSelectorDialog != null && locationSelectorDialog.isShowing()) {
            locationSelectorDialog.dismiss();
        }

        locationSelectorDialog = new LocationAvailableDialog(v.getContext(), this,
                eventLogger, imageManager, locationNotifier, userAccount, locationDataSource,
                notificationCenter, tileInfo.locationIds, tileInfo.productFamilyId, null, tileInfo.dataPos, true);
        locationSelectorDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that was already closed
     * stays referenced.
     */
    public void dismissLocationSelectorDialog() {
        if(locationSelectorDialog != null && locationSelectorDialog.isShowing()) {
            locationSelectorDialog.dismiss();
            locationSelectorDialog = null;
        }
    }

    /**
     * A choice made in the dialog navigates with origin 198 instead of 168, which separates it
     * from header clicks; the other two arguments are ignored.
     */
    @Override
    public void goToScreenFromDialog(boolean isForReceiptScan, BasicLocationInfoV2 locationInfo, int tilePosition) {
        goToReceiptScanScreen(locationInfo.chainId, locationInfo.locationId, 198);
    }
}
