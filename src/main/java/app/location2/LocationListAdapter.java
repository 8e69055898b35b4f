/*
 * Supplies list rows for location picking. Each row shows a location's name, an optional
 * availability text, a distance unless the adapter is in receipt-scan mode, and the chain logo
 * loaded with Glide. Rows are reused through a ViewBinder stored as the view tag, and every bound
 * row is also bound for view logging with its position. Each logo view handed to Glide is
 * remembered so recycleLogos can clear them when the dialog is dismissed.
 */
package app.location2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewBinder;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import analytics.EventData;
import location.DistanceCalculator;

/**
 * Lists store locations with their name, availability text, distance and chain logo.
 */

@Deprecated
public class LocationListAdapter extends BaseAdapter {
    public Context context;
    public DistanceCalculator locationNotifier;
    public UserAccount userAccount;
    public ScreenLogger eventLogger;
    public List<BasicLocationInfoV2> locations;
    /**
     * Gains one entry per bind in getView, so a reused logo view can appear more than once;
     * recycleLogos clears each entry.
     */
    public List<ImageView> loadedLogos;

    /**
     * Both are in dips: the logo is loaded 34 dips square, and 17 dips is its corner radius.
     */
    public final int logoSizeDp = 34;
    public final int innerPaddingDp = 17;

    public LocationListAdapter(Context context,
                               DistanceCalculator locationNotifier,
                               UserAccount userAccount,
                               ScreenLogger currentLoggingObject,
                               List<BasicLocationInfoV2> locations,
                               String productFamilyId,
                               String availabilityText,
                               boolean isForReceiptScan) {
        this.context = context;
        this.locationNotifier = locationNotifier;
        this.userAccount = userAccount;
        this.eventLogger = currentLoggingObject;
        this.locations = locations;
        this.loadedLogos = new ArrayList<>();
        this.productFamilyId = productFamilyId;
        this.availabilityText = availabilityText;
        this.isForReceiptScan = isForReceiptScan;
    }

    public void recycleLogos() {
        for (ImageView logo : loadedLogos) {
            MyAppGlideModule.clearImage(context, logo);
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when there are no locations. The dialog only builds this adapter with a
        // non-null list.
        return locations != null ? locations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return locations != null ? locations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewBinder viewBinder;
        // A new row gets its ViewBinder and its distance visibility once. Because isForReceiptScan
        // is fixed per adapter, reused rows keep the right visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.location_available_dialog_row, parent, false);
            viewBinder = new ViewBinder();
            viewBinder.setRootView(convertView);

            // The distance is hidden for receipt scans
            viewBinder.findView(R.id.location_distance).setVisibility(isForReceiptScan ? View.GONE : View.VISIBLE);

            convertView.setTag(viewBinder);
        } else {
            viewBinder = (ViewBinder) convertView.getTag();
        }

        // A null entry skips all binding below, but the row is still logged.
        BasicLocationInfoV2 location = locations.get(position);
        String distanceStr;

        if (location != null) {
            viewBinder.getTextView(R.id.location_title).setText(location.name);

            // show the availability text, if available. Otherwise, hide the text.
            TextView textView = viewBinder.getTextView(R.id.location_date_range);
            // Blank text counts as missing, so null, empty or spaces-only text hides the field.
            if (availabilityText != null && availabilityText.trim().length() != 0) {
                viewBinder.getTextView(R.id.location_date_range).setText(availabilityText);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            // The distance is hidden for receipt scans
            if (!isForReceiptScan) {
                double locationLatitude = location.latitude;
                double locationLongitude = location.longitude;
                // The distance to the store's coordinates comes from DistanceCalculator and is
                // formatted by NumberFormatter using the user account.
                double distanceToStore = locationNotifier.distanceToStore(locationLatitude, locationLongitude);
                distanceStr = NumberFormatter.formatDistance(distanceToStore, userAccount);
                viewBinder.getTextView(R.id.location_distance).setText(distanceStr);
            }

            ImageView logo = viewBinder.getImageView(R.id.chain_logo);

            int innerPadding = FrameConfigurator.viewDipsToPixels(innerPaddingDp, logo);
            int chainImageSize = FrameConfigurator.viewDipsToPixels(logoSizeDp, logo);

            // The view is recorded before loading so recycleLogos can clear it. The image is
            // loaded at the logo size, center-cropped, and rounded with the padding as its radius.
            loadedLogos.add(logo);
            GlideApp.withContext(context)
                    .load(location.chainLogoImageUrl)
                    .override(chainImageSize, chainImageSize)
                    .transform(new CenterCrop(), new RoundedCorners(innerPadding))
                    .into(logo);
        }

        // The event type is 198 for receipt scans and 194 otherwise, always with action 4, and it
        // carries the row position and product family.
        EventData eventData = new EventData(isForReceiptScan ? 198 : 194, 4);
        eventData.setVerticalListDataPos(position);
        eventData.setProductFamilyId(productFamilyId);
        // The location id is only set when the list entry is not null.
        if (location != null) {
            eventData.setLocationId(location.locationId);
        }
        // The row is its own header view, keyed by its position and marked repeatable. The cast
        // below requires the row layout's root to implement ViewLoggable.
        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        logElementParams.headerView = convertView;
        logElementParams.actionId = position;
        logElementParams.repeatable = true;
        ((ViewLoggable) convertView).bindElement(eventData, eventLogger, logElementParams);

        return convertView;
    }

    public String availabilityText;
    public String productFamilyId;
    public boolean isForReceiptScan;
}
