/*
 * Builds list rows for a set of locations, each with the location name, optional availability
 * text, distance from the user (except in receipt-scan mode) and a chain logo. Logos come from
 * ImageManager's cache when present. Otherwise fetchImage records the row position under the image
 * URL in imageUrlPositionMap and requests the image, and receivedResponse later paints the bitmap
 * into every recorded row that is still visible. Each row is also set up for event logging with
 * its position, product family and location id. destroy cancels this adapter's pending image
 * requests.
 */
package com.melmetro.app.cpg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

public class LocationAvailableAdapter extends BaseAdapter implements IImageCallback {
    private Context context;
    private ImageManager imageManager;
    private ListView listView;
    private LocationNotifier locationNotifier;
    private UserAccount userAccount;

    private UserEventLogger userEventLogger;
    private ArrayList<BasicLocationInfoV2> locationList;
    /**
     * Maps each logo URL to the list positions that asked for it. Entries are only added, so a row
     * rebound before its image arrives is listed more than once.
     */
    private HashMap <String, ArrayList<Integer>> imageUrlPositionMap;
    private String productFamilyId;
    private String availabilityText;
    private boolean isForReceiptScan;

    public LocationAvailableAdapter(Context context, ImageManager imageManager, ListView listView, LocationNotifier locationNotifier,
                                    UserAccount userAccount,  UserEventLogger userEventLogger, ArrayList<BasicLocationInfoV2> locationInfoV2s,
                                    String productFamilyId, String availabilityText, boolean isForReceiptScan) {
        this.context = context;
        this.imageManager = imageManager;
        this.locationNotifier = locationNotifier;
        this.listView = listView;
        this.userAccount = userAccount;
        this.userEventLogger = userEventLogger;
        this.locationList = locationInfoV2s;
        this.imageUrlPositionMap = new HashMap<String, ArrayList<Integer>>();
        this.productFamilyId = productFamilyId;
        this.availabilityText = availabilityText;
        this.isForReceiptScan = isForReceiptScan;
    }

    /**
     * Cancels image fetches registered with this adapter as callback, so receivedResponse is not
     * called into a dismissed list.
     */
    public void destroy() {
        imageManager.cancel(this);
    }

    @Override
    public int getCount() {
        // Returns 0 when there is no list.
        return this.locationList != null ? this.locationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.locationList != null ? this.locationList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Create UI elements the first time around
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.location_available_dialog_row, parent, false);

            // The holder and the distance visibility are set once per inflated row.
            // isForReceiptScan never changes after construction, so recycled rows need no reset.
            viewHolder = new ViewHolder();
            viewHolder.populate(convertView);
            setupView(viewHolder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set up our viewHolder UI!
        BasicLocationInfoV2 locationInfo = this.locationList.get(position);
        if (locationInfo != null) {

            viewHolder.getTextView(R.id.location_title).setText(locationInfo.name);

            TextView locationDateRange = viewHolder.getTextView(R.id.location_date_range);
            // Blank or whitespace-only text hides the field. For example, "  " trims to length 0,
            // so the view becomes GONE.
            if (this.availabilityText != null && this.availabilityText.trim().length() != 0) {
                viewHolder.getTextView(R.id.location_date_range).setText(this.availabilityText);
                locationDateRange.setVisibility(View.VISIBLE);
            } else {
                locationDateRange.setVisibility(View.GONE);
            }

            if (!isForReceiptScan) {
                // The distance is measured from the notifier's position to the location's
                // coordinates and formatted according to the user account.
                double distanceInMeters = locationNotifier.getDistanceInMetersFrom(locationInfo.latitude, locationInfo.longitude);
                String distanceString = NumberFormatter.formatDistance(distanceInMeters, userAccount);
                viewHolder.getTextView(R.id.location_distance).setText(distanceString);
            }

            trySetChainLogo(viewHolder, locationInfo.chainLogoImageUrl, position);
        }

        // Passing UserEventView info
        IUserEventView userEventView = (IUserEventView)convertView;

        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.action = 4;
        // The element code differs by mode, 198 for receipt scan and 194 otherwise. locationId
        // stays null if the row has no location info.
        clientLogRecord.element = this.isForReceiptScan ? 198 : 194;
        clientLogRecord.verticalListDataPos = position;
        clientLogRecord.productFamilyId = this.productFamilyId;
        clientLogRecord.locationId = locationInfo != null ? locationInfo.locationId : null;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        optionalSetupParams.cellView = convertView;
        optionalSetupParams.displayPos = position;
        optionalSetupParams.suppressImpressions = true;

        userEventView.setupEventLog(clientLogRecord, this.userEventLogger, optionalSetupParams);

        return convertView;
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse dataResponse) {
        if (dataResponse.success && dataResponse.responseData != null) {

            ArrayList <Integer> positionsForImageUrl = this.imageUrlPositionMap.get(imageUrl);
            // A list child index is the adapter position minus the first visible position. For
            // example, position 7 with first visible 5 is child 2. Rows scrolled off screen give
            // null and are skipped.
            int firstIndex = this.listView.getFirstVisiblePosition();
            for (Integer position : positionsForImageUrl) {
                View v = this.listView.getChildAt(position - firstIndex);
                if (v != null) {
                    ImageView chainLogoView = (ImageView)v.findViewById(R.id.chain_logo);
                    if (chainLogoView != null) {
                        chainLogoView.setImageBitmap((Bitmap) dataResponse.responseData);
                    }
                }
            }
        }
    }

    // Private methods
    private void setupView(ViewHolder viewHolder) {
        if(this.isForReceiptScan) {
            viewHolder.getView(R.id.location_distance).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.location_distance).setVisibility(View.VISIBLE);
        }
    }

    private void trySetChainLogo(ViewHolder viewHolder, String imageURL, int position) {

        ImageView chainLogo = viewHolder.getImageView(R.id.chain_logo);

        Bitmap bitmapFromCache = imageManager.findBitmapInCache(imageURL);
        if (bitmapFromCache != null) {
            chainLogo.setImageBitmap(bitmapFromCache);
        } else {
            // Clears the logo a recycled row may still show from another location before the
            // fetch.
            chainLogo.setImageBitmap(null);
            fetchImage(imageURL, position);
        }
    }

    private void fetchImage(String imageURL, int position) {
        ArrayList<Integer> positionsForImages = this.imageUrlPositionMap.get(imageURL);
        if (positionsForImages == null) {
            positionsForImages = new ArrayList<Integer>();
        }

        positionsForImages.add(position);
        this.imageUrlPositionMap.put(imageURL, positionsForImages);
        // The fetch is requested on every cache miss, even when the same URL is already waiting
        // for a response.
        imageManager.fetch(imageURL, this);
    }

}
