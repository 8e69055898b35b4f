/*
 * Binds a tile that lets the user report a product as unavailable at one store location, and sends
 * that report. bindViewHolder picks a hidden, report or reported state from the tile's chain,
 * location and location list and from the shared ScanUnavailabilityMap. A click goes through
 * onReportClicked to sendReport, which calls TileUtils, posts the request and holds the listener
 * in pendingReports until onResponse. showReportedState swaps the report button for the reported
 * one with a fade.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.ReportMissingItemRequest;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.products.ScanUnavailabilityMap;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TileUtils;

import app.api.FetchResultListener;

import analytics.EventData;

import network.ApiResponse2;

import app.feed.decoration.TileViewHolder;

public class ProductUnavailabilityConfigurator extends TileViewHolderConfigurator {
    public Context context;
    public NotificationCenter notificationCenter;
    public UserAccount userAccount;

    /** The reports' listeners until they are answered: RetrofitUtils keeps its listeners weakly. */
    private final Set<FetchResultListener> pendingReports = new HashSet<>();

    public ProductUnavailabilityConfigurator(Context context, UserAccount userAccount, NotificationCenter notificationCenter) {
        this.context = context;
        this.notificationCenter = notificationCenter;
        this.userAccount = userAccount;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_details_offer_not_available_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder tileViewHolder, final TileInfoV2 widgetTileInfo) {
        setFullSpan(tileViewHolder);
        // The map comes from its getInstance factory on each bind, with the same three
        // collaborators that sendReport passes on.
        ScanUnavailabilityMap productUnavailabilityMap = ScanUnavailabilityMap.getInstance(context, userAccount, notificationCenter);
        // The tile applies only to a single location. Chain and location ids must both be
        // non-empty and locationIds must be null. For example, chain "c1", location "l9" and no
        // list shows the tile, while any locationIds list, even an empty one, hides it.
        boolean isUnavailableOnLocation = !StringUtils.isEmpty(widgetTileInfo.chainId)
                && !StringUtils.isEmpty(widgetTileInfo.locationId)
                && widgetTileInfo.locationIds == null;
        if (!isUnavailableOnLocation) {
            // A hidden tile also loses its click listener, so a recycled view from a reportable
            // tile can no longer send a report.
            tileViewHolder.itemView.setVisibility(View.GONE);
            tileViewHolder.itemView.setOnClickListener(null);
        } else {
            if (!productUnavailabilityMap.isUnavailable(widgetTileInfo.productFamilyId, widgetTileInfo.locationId)) {
                tileViewHolder.itemView.setVisibility(View.VISIBLE);
                View reportButton = tileViewHolder.findView(R.id.product_unavailability_report_not_reported_button);
                // Alpha is reset because showReportedState fades this button to 0, and a recycled
                // view would otherwise keep it transparent.
                reportButton.setAlpha(1f);
                reportButton.setVisibility(View.VISIBLE);
                tileViewHolder.findView(R.id.product_unavailability_report_reported_button).setVisibility(View.GONE);
                // The lambda captures this bind's tile, so a click reports the tile that is bound
                // at that moment.
                tileViewHolder.itemView.setOnClickListener(view -> onReportClicked(widgetTileInfo, view));
            } else {
                tileViewHolder.itemView.setVisibility(View.VISIBLE);
                View reportButton = tileViewHolder.findView(R.id.product_unavailability_report_not_reported_button);
                reportButton.setVisibility(View.GONE);
                View reportedButton = tileViewHolder.findView(R.id.product_unavailability_report_reported_button);
                reportedButton.setVisibility(View.VISIBLE);
                // Already reported: with no listener, this tile cannot send a second report for
                // the same product and location.
                tileViewHolder.itemView.setOnClickListener(null);
            }
            // Logged on every bind of a visible tile, in either state. Hidden tiles log nothing.
            EventData eventData = new EventData(244, 3);
            eventData.setProductFamilyId(widgetTileInfo.productFamilyId);
            eventData.setChainId(widgetTileInfo.chainId);
            eventData.setLocationId(widgetTileInfo.locationId);
            eventLogger.logEvent(eventData);
        }
    }

    private void onReportClicked(final TileInfoV2 widgetTileInfo, final View view) {
        // The listener is removed before sending, so repeated taps during the request send only
        // one report.
        view.setOnClickListener(null);
        sendReport(view, widgetTileInfo);
    }

    public final void sendReport(final View view, TileInfoV2 widgetTileInfo) {
        // Runs before the request is built and does not depend on the request's outcome.
        TileUtils.logAndMarkUnavailable(context, this.userAccount, notificationCenter, eventLogger,
                    widgetTileInfo.productFamilyId, widgetTileInfo.chainId, widgetTileInfo.locationId);

        final ReportMissingItemRequest reportMissingItemRequest = new ReportMissingItemRequest();
        reportMissingItemRequest.productFamilyId = widgetTileInfo.productFamilyId;
        reportMissingItemRequest.chainId = widgetTileInfo.chainId;
        reportMissingItemRequest.locationId = widgetTileInfo.locationId;
        FetchResultListener listener = new FetchResultListener() {
            @Override
            public void onResponse(IAPIObject iapiObject, ApiResponse2 response) {
                // Removing itself from pendingReports drops the strong reference once the report
                // is answered.
                pendingReports.remove(this);
            }

            @Override
            public void onFailure(IAPIObject iapiObject, final ApiResponse2 response) {
                // The reported state is shown only from onFailure when response.success is true;
                // onResponse only lets this listener go, and the click listener stays removed
                // either way.
                if(response.success) {
                    showReportedState(view);
                }
            }
        };
        // Added before the call, so the listener is already held if the answer arrives at once.
        pendingReports.add(listener);
        SKAPIRetrofit.reportMissingItem(reportMissingItemRequest, listener);
    }

    /**
     * Expects the tile's item view. The report button starts fading to 0 but is set GONE straight
     * away, while the reported button fades from 0 to 1 over 300 ms.
     */
    public final void showReportedState(View view) {
        final View reportButton = view.findViewById(R.id.product_unavailability_report_not_reported_button);
        reportButton.animate().alpha(0f).setDuration(300).start();
        reportButton.setVisibility(View.GONE);

        final View reportedButton = view.findViewById(R.id.product_unavailability_report_reported_button);
        // Starting at 0 makes the fade-in visible even if an earlier bind left the view at full
        // alpha.
        reportedButton.setAlpha(0f);
        reportedButton.setVisibility(View.VISIBLE);
        reportedButton.animate().alpha(1f).setDuration(300).start();
    }
}
