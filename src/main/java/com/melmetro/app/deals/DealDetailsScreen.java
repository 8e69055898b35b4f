/*
 * Shows the details of one or more deals in a swipeable pager. init reads the deal, location and
 * chain ids, coordinates, a limit flag and the origin screen from URL parameters. When the screen
 * appears, fetchDeals either uses deal details already held by the deals data source or sends a
 * deal-details API request. That request's completion callback renders the pages, caches them and
 * logs the distance, or logs the failure and shows a no-network message or a generic alert. Both
 * paths touch mainView and the pager adapter, so createScreen must have run first.
 */
package com.melmetro.app.deals;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.ClientError;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.viewPager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own API callback and image callback: it passes itself to apiManager.fetch and
 * cancel, and to imageManager.cancel.
 */
public class DealDetailsScreen extends AppScreen implements IAPICallback, IImageCallback {
    private RelativeLayout mainView;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private String dealId;
    private String chainId;
    private String locationId;
    private APIManager apiManager;
    private DealsDataSource dealsDataSource;
    private ImageManager imageManager;
    private LocationNotifier locationNotifier;
    private AlertViewFactory alertViewFactory;
    /**
     * Stays null when the URL has no origin_screen; it is only copied into the distance log
     * record.
     */
    private Integer originScreen;
    private SKLogger logger;
    /**
     * Non-null only while a fetch is outstanding: set in fetchDeals, cleared when its completion
     * arrives, cancelled in onDestroy.
     */
    private SKAPI.DealDetailsRequest dealDetailsRequest;
    private boolean limitToRequestedDeal;
    /**
     * Both coordinates default to 0.0 and are sent with the request and the failure log as they
     * stand.
     */
    private double latitude;
    private double longitude;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> urlParameters) {
        this.apiManager = screenGlobals.apiManager;
        this.imageManager = screenGlobals.imageManager;
        this.locationNotifier = screenGlobals.locationNotifier;
        this.dealsDataSource = screenGlobals.dealsDataSource;
        this.alertViewFactory = screenGlobals.alertFactory;
        this.logger = screenGlobals.logger;

        // Absent keys leave these ids null; they are passed unchanged to the cache lookup, the
        // request and the failure log.
        this.dealId = urlParameters.get("deal_id");
        this.locationId = urlParameters.get("location_id");
        this.chainId = urlParameters.get("chain_id");
        this.limitToRequestedDeal = TypeUtils.isTrue(urlParameters.get("limit_to_requested_deal"));

        String latitudeString = urlParameters.get("latitude");
        String longitudeString = urlParameters.get("longitude");

        // Last known location is used when either coordinate is absent. If no location is known
        // either, both stay 0.0.
        if (latitudeString == null || longitudeString == null) {
            Location location = locationNotifier.getLastLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } else {
            // URL coordinates are used only as a pair, and Double.valueOf throws
            // NumberFormatException on non-numeric text. For example, latitude=-37.8 with
            // longitude=144.9 yields those two values, while a lone latitude is ignored in favour
            // of the last known location.
            latitude = Double.valueOf(latitudeString);
            longitude = Double.valueOf(longitudeString);
        }
        String originScreenString = urlParameters.get("origin_screen");
        if (originScreenString != null) {
            // Integer.valueOf throws NumberFormatException if the parameter is not an integer.
            this.originScreen = Integer.valueOf(originScreenString);
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (RelativeLayout) inflater.inflate(R.layout.deal_details_screen, container, false);
        viewPager = (ViewPager) mainView.findViewById(R.id.view_pager);
        // The adapter receives this screen and the shared globals, and it builds the deal pages
        // from the page infos passed in showDeals.
        viewPagerAdapter = new ViewPagerAdapter(screenGlobals, this, inflater, eventLogger);
        viewPager.setAdapter(viewPagerAdapter);
        // The spinner stays visible until showDeals or the failure branch of completedResponse
        // hides it.
        mainView.findViewById(R.id.loading_spinner).setVisibility(android.view.View.VISIBLE);
        return mainView;
    }

    @Override
    public void onScreenDidShow() {
        // Runs on every call of onScreenDidShow. With cached details the pages are rebuilt from
        // the cache and no network request is made.
        fetchDeals();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request registered with this screen as callback before the pager
        // adapter is destroyed and the pager reference dropped.
        apiManager.cancel(dealDetailsRequest, this);
        viewPagerAdapter.destroy();
        viewPager = null;
    }

    @Override
    public boolean shouldDisplayAppScreenHeader() {
        return false;
    }

    private void fetchDeals() {
        // The cache is keyed by dealId and locationId only, so chainId and the coordinates do not
        // affect a cache hit.
        ArrayList<SKAPI.Deal> dealDetails = dealsDataSource.getDealDetails(this.dealId, this.locationId);
        if(dealDetails != null) {
            showDeals(dealDetails);
        } else {
            dealDetailsRequest = new SKAPI.DealDetailsRequest();
            dealDetailsRequest.dealId = this.dealId;
            dealDetailsRequest.locationId = this.locationId;
            dealDetailsRequest.chainId = this.chainId;
            dealDetailsRequest.latitude = latitude;
            dealDetailsRequest.longitude = longitude;
            dealDetailsRequest.limitToRequestedDeal = limitToRequestedDeal;
            // The result is delivered to completedResponse, which matches it against this request
            // object.
            apiManager.fetch(dealDetailsRequest, this);
        }
    }

    private void showDeals(ArrayList<SKAPI.Deal> deals) {
        mainView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
        viewPagerAdapter.setPageInfos(createPageInfosFromDeals(deals));

        // Any image load still pending for this screen is cancelled, and the preloaded placeholder
        // tile is hidden once the real pages are in place.
        imageManager.cancel(this);
        mainView.findViewById(R.id.preloaded_deal_tile).setVisibility(View.GONE);

        // The title comes from the first deal's location name. With an empty list or a null
        // location the title is left unchanged.
        if (deals != null && !deals.isEmpty() && deals.get(0).location != null) {
            setAppScreenTitle(deals.get(0).location.name);
        }
    }

    /**
     * Builds one page per deal, in list order, with the position equal to the index; for example,
     * three deals give positions 0, 1 and 2. A null list yields an empty list, so no pages.
     */
    private ArrayList<ViewPagerAdapter.ViewPageInfo> createPageInfosFromDeals(ArrayList<SKAPI.Deal> deals) {
        ArrayList<ViewPagerAdapter.ViewPageInfo> toReturn = new ArrayList<>();
        for (int i = 0; deals != null && i < deals.size(); i++) {
            ViewPagerAdapter.ViewPageInfo viewPageInfo = new ViewPagerAdapter.ViewPageInfo();
            viewPageInfo.type = 1;
            viewPageInfo.deal = deals.get(i);
            viewPageInfo.position = i;
            toReturn.add(viewPageInfo);
        }
        return toReturn;
    }

    /**
     * Logs the distance from the current location to the first deal's location, converted from
     * meters to miles. Nothing is logged when the list is empty or that location lacks either
     * coordinate.
     */
    private void logDistanceReceived(ArrayList<SKAPI.Deal> deals){
        if (deals == null || deals.isEmpty()){
            return;
        }

        SKAPI.Deal deal = deals.get(0);
        if(deal.location == null || deal.location.latitude == null || deal.location.longitude == null){
            return;
        }
        double distance =  locationNotifier.getDistanceInMetersFrom(deal.location.latitude, deal.location.longitude);

        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.eventType = 410001;
        record.distanceInMiles = NumberFormatter.distanceInMiles(distance);
        record.originScreen = originScreen;
        logger.logPersistentEvent(record);
    }

    /**
     * The failure record carries the same ids and coordinates the request was sent with, so a
     * failed fetch can be matched to its inputs.
     */
    private void logDealDetailsFetchFailure(){
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.eventType = 410002;
        clientLogRecord.dealId = this.dealId;
        clientLogRecord.chainId = this.chainId;
        clientLogRecord.locationId = this.locationId;
        clientLogRecord.lat = latitude;
        clientLogRecord.lng = longitude;
        logger.logPersistentEvent(clientLogRecord);
    }

    /* API */
    @Override
    public void receivedResponse(IAPIObject iapiObject, DataResponse dataResponse) {
    }

    @Override
    public void completedResponse(IAPIObject iapiObject, DataResponse dataResponse) {
        // The identity check drops completions for any other request object, and clearing the
        // field marks that nothing is pending.
        if (iapiObject == dealDetailsRequest) {
            dealDetailsRequest = null;
            // A success flag with null response data is treated as a failure.
            if (dataResponse.success && dataResponse.responseData != null) {
                SKAPI.DealDetailsResponse dealDetailsResponse = (SKAPI.DealDetailsResponse) dataResponse.responseData;
                // Deals are shown before caching, so the view updates even if caching fails. A
                // null deals list yields no pages.
                showDeals(dealDetailsResponse.deals);
                if (dealDetailsResponse.deals != null) {
                    dealsDataSource.addDealDetails(this.dealId, this.locationId, dealDetailsResponse.deals);
                }
                logDistanceReceived(dealDetailsResponse.deals);
            } else {
                logDealDetailsFetchFailure();
                // hide spinner
                mainView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);

                // if the error is no network, show the no network message
                ClientError clientError = dataResponse.clientError;
                if (clientError != null && clientError.code == 2) {
                    mainView.findViewById(R.id.no_network_title).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.no_network_subtitle).setVisibility(View.VISIBLE);
                } else {
                    // Any other error, including a missing clientError, gets a generic alert
                    // instead of the inline message.
                    alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
                }
            }
        }
    }

    @Override
    public void receivedResponse(String url, DataResponse dataResponse) {
        // The image callback writes the bitmap into the preloaded tile's image view; the cast
        // expects responseData to be a Bitmap.
        ImageView imageView = (ImageView) mainView.findViewById(R.id.preloaded_deal_tile).findViewById(R.id.deal_image);
        imageView.setImageBitmap((Bitmap) dataResponse.responseData);
    }
}
