/*
 * Binds a full-width header tile that sends the user to a product selector for a store chain or
 * location, and it also serves as the listener for the location picker dialog. A click logs an
 * event, then either dispatches a link at once or opens the picker, which calls back into
 * onLocationPicked. Both routes end in dispatchStoreLink. setDependencies must run before a click
 * can use the single-location lookup or the picker, because until then locationReady is false and
 * the click falls back to the tile's own chain and location. The first time any instance binds a
 * given chain, the whole list slides in.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.products.ScansListAdapter;
import com.melmetro.app.ui.receipts.ProductSelectorScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import location.DistanceCalculator;
import app.location2.LocationAvailableDialog;
import app.location2.LocationRepository2;
import app.feed.decoration.TileViewHolder;

public class LocationPickerHeaderConfigurator extends TileViewHolderConfigurator implements LocationAvailableDialog.LocationPickListener {

    /**
     * Length of the slide-in of the list.
     */
    public static final int ANIMATION_DURATION_MS = 400;
    /**
     * Distance of the slide-in, in dips, before it is converted to pixels.
     */
    public static final int OFFSET_DIPS = 90;
    /**
     * Static, so it is shared by every instance: once a chain id is added here, no instance
     * animates that chain again while the class stays loaded.
     */
    public static final List<String> shownChainIds = new ArrayList<>();

    public final DeepLinkRouter urlDispatcher;
    /**
     * Stays false until setDependencies is called, and until then clicks skip the location lookup
     * and the picker.
     */
    public boolean locationReady;
    public DistanceCalculator locationNotifier;
    public UserAccount userAccount;
    public LocationRepository2 locationDataSource;
    public NotificationCenter notificationCenter;
    /**
     * Picker currently or last shown, replaced on each call to showLocationPicker.
     */
    public LocationAvailableDialog dialog;
    // used to animate the list when a tile is first shown
    public final ScansListAdapter screenAdapter;

    /**
     * The router is required and checked here. The adapter may be null, which only turns off the
     * slide-in animation.
     */
    public LocationPickerHeaderConfigurator(DeepLinkRouter urlDispatcher, ScansListAdapter screenAdapter) {
        super();
        if (urlDispatcher == null) {
            throw new IllegalArgumentException("'urlDispatcher' can not be NULL");
        }
        this.urlDispatcher = urlDispatcher;
        this.screenAdapter = screenAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scans_for_location_receipt_scan_header_v2;
    }

    @Override
    public void bindViewHolder(final TileViewHolder holder, final TileInfoV2 tileInfo) {

        setFullSpan(holder);

        TextView tv = holder.findTextView(R.id.text_bold);
        tv.setText(tileInfo.title);

        tv = holder.findTextView(R.id.text_message);
        tv.setText(tileInfo.subtitle);

        final UserEventRelativeLayout requestTileLayout = (UserEventRelativeLayout) holder.itemView;

        // log visibility event
        EventData eventData = new EventData(168, 3);
        eventData.setChainId(tileInfo.chainId);
        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logParams);
        requestTileLayout.bindElement(eventData, this.eventLogger, logParams);

        requestTileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log a click event on this ux element
                EventData data = new EventData(168, 4);
                data.setChainId(tileInfo.chainId);
                eventLogger.logEvent(data);

                // Branch on the tile's ids. With exactly one id, for example ["42"], that location
                // is looked up and its own chain and location are dispatched, and nothing happens
                // if the lookup returns null. With two or more ids the picker opens. When location
                // is not ready or the list is null or empty, the tile's chain and location are
                // dispatched with origin 168.
                if (locationReady && tileInfo.locationIds != null && tileInfo.locationIds.size() > 0) {
                    if (tileInfo.locationIds.size() == 1) {
                        // single store - use this as a shortcut instead of showing the picker
                        String locId = tileInfo.locationIds.get(0);
                        BasicLocationInfoV2 loc = locationDataSource.getLocation(locId);
                        if (loc != null) {
                            // forward this to the product selector
                            dispatchStoreLink(loc.chainId, loc.locationId, 168);
                        }
                    } else {
                        // bring up the location picker dialog
                        showLocationPicker(v, tileInfo);
                    }
                } else {
                    // otherwise dispatch with the tile's own chain and location
                    dispatchStoreLink(tileInfo.chainId, tileInfo.locationId, 168);
                }
            }
        });
        // Adds the chain id before animating, so a later bind of the same chain, even in another
        // instance, does not slide in again.
        if(!shownChainIds.contains(tileInfo.chainId) && screenAdapter != null) {
            // animate the list if we haven't shown this chain before
            shownChainIds.add(tileInfo.chainId);
            int dims = FrameConfigurator.viewDipsToPixels(OFFSET_DIPS, holder.itemView);
            // Starts the recycler view shifted up by the offset and moves it back to zero over the
            // duration, so the list appears to slide down into place.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -dims, 0);
            animation.setDuration(ANIMATION_DURATION_MS);
            screenAdapter.getRecyclerView().startAnimation(animation);

        }
    }

    /**
     * Only the picked location's chain and location are used. The other arguments are ignored, and
     * origin 198 tells these dispatches apart from the tile click's 168.
     */
    @Override
    public void onLocationPicked(final boolean isForReceiptScan, BasicLocationInfoV2 locationInfo,
                                 final String productFamilyId, String bundleId, final int tilePosition) {
        dispatchStoreLink(locationInfo.chainId, locationInfo.locationId, 198);
    }

    /**
     * Clears the reference only when the dialog was showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds the product selector link and passes the three values as parameters. String.valueOf
     * turns a null id into the text "null", so the parameter is never missing.
     */
    public void dispatchStoreLink(String chainId, String locationId, int originElement) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("chain_id", String.valueOf(chainId));
        param.put("origin_element", String.valueOf(originElement));
        param.put("location_id", String.valueOf(locationId));
        ScreenLink screenLink = new ScreenLink(ReceiptScanActivity.class, ProductSelectorScreen.class, null);
        urlDispatcher.dispatch(screenLink.toUriString(), param);
    }

    /**
     * Supplies the lookups used by the click handler and the picker, and marks location as ready.
     */
    public void setDependencies(DistanceCalculator locationNotifier, UserAccount userAccount, LocationRepository2 locationDataSource, NotificationCenter notificationCenter) {
        // location is treated as ready once the dependencies are set
        this.locationReady = true;
        this.locationNotifier = locationNotifier;
        this.userAccount = userAccount;
        this.locationDataSource = locationDataSource;
        this.notificationCenter = notificationCenter;
    }

    /**
     * Only the first offer bundle id is passed to the dialog, or null if there is none. The dialog
     * gets this configurator as its listener, so a selection arrives in onLocationPicked.
     */
    public void showLocationPicker(View v, TileInfoV2 tile) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String offerBundleId = null;
        if (tile.offerBundleIds != null && !tile.offerBundleIds.isEmpty()) {
            offerBundleId = tile.offerBundleIds.get(0);
        }

        dialog = new LocationAvailableDialog(v.getContext(), this, this.eventLogger, locationNotifier,
                userAccount, locationDataSource, notificationCenter, tile.locationIds, tile.productFamilyId,
                offerBundleId, null, tile.dataPos, true);

        dialog.show();
    }
}
