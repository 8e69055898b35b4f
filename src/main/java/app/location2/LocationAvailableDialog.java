/*
 * Shows a dialog listing the store locations for a set of ids and passes the tapped one, with the
 * product and tile details the dialog was opened with, to a LocationPickListener. The constructor
 * stores its inputs, sizes the window and inflates the content. It then either shows the locations
 * from LocationRepository2 at once, or shows a spinner and waits for the repository's update
 * notification. onCreate only attaches the prepared view. show and dismiss each log an action, and
 * dismiss also releases the adapter's logos and stops observing.
 */
package app.location2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.List;

import analytics.EventData;
import location.DistanceCalculator;

/**
 * Dialog that lists the locations for the given location ids and reports the picked one.
 */

@Deprecated
public class LocationAvailableDialog extends Dialog implements AdapterView.OnItemClickListener, INotificationObserver {
    public LocationRepository2 locationDataSource;
    public DistanceCalculator locationNotifier;
    public NotificationCenter notificationCenter;
    public UserAccount userAccount;
    public ScreenLogger eventLogger;
    public LocationPickListener listener;
    public ListView listView;
    public LocationListAdapter adapter;
    public View contentView;
    public View loadingSpinner;
    public List<String> locationIds;
    public String productFamilyId, bundleId, availabilityText;
    /**
     * Returned unchanged to the listener together with the picked location.
     */
    public int tilePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (adapter != null) {
            adapter.recycleLogos();
        }
        // Removing the observer here means a later locations update can't refill a closed dialog.
        notificationCenter.removeObserver(this);
        logAction(48);
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> args) {
        // The lookup runs for any notification and may start a fetch. Only an updated event with a
        // non-null list shows the rows and stops observing; otherwise the dialog keeps waiting.
        List<BasicLocationInfoV2> newLocations = locationDataSource.getLocations(locationIds);
        if (notificationName.equals(LocationRepository2.EVENT_LOCATIONS_UPDATED) &&
                newLocations != null) {
            showLocations(newLocations);
            notificationCenter.removeObserver(this);
        }
    }

    @Override
    public void show() {
        super.show();
        logAction(3);
    }

    public LocationAvailableDialog(Context context,
                                   LocationPickListener locationListener,
                                   ScreenLogger eventLogger,
                                   DistanceCalculator locationNotifier,
                                   UserAccount userAccount,
                                   LocationRepository2 locationDataSource,
                                   NotificationCenter notificationCenter,
                                   List<String> locationIds,
                                   String productFamilyId,
                                   String bundleId,
                                   String availabilityText,
                                   int tilePosition,
                                   boolean isForReceiptScan) {

        super(context, R.style.Theme_LocationDialog);

        setCanceledOnTouchOutside(true);
        this.locationNotifier = locationNotifier;
        this.locationDataSource = locationDataSource;
        this.notificationCenter = notificationCenter;
        this.userAccount = userAccount;
        this.eventLogger = eventLogger;
        this.listener = locationListener;
        this.locationIds = locationIds;
        this.productFamilyId = productFamilyId;
        this.availabilityText = availabilityText;
        this.tilePosition = tilePosition;
        // All fields are set before updateTitles and showLocations run below, since both read
        // isForReceiptScan and the other inputs.
        this.isForReceiptScan = isForReceiptScan;
        this.bundleId = bundleId;

        // The window is capped at maxWidth dips only when the screen minus two horizontalMargin
        // dips is wider. For example, if 22 dips were 66 pixels and 365 dips were 1095 pixels, a
        // 1080-pixel screen gives 948 and keeps its default width, while a 1440-pixel screen gives
        // 1308 and is capped at 1095.
        int visibleWidth  = FrameConfigurator.getScreenWidth(context) -
                2 * FrameConfigurator.dipsToPixels(horizontalMargin, context);

        int maxWidth = FrameConfigurator.dipsToPixels(this.maxWidth, context);
        if (visibleWidth > maxWidth) {
            getWindow().getAttributes().width = maxWidth;
        }

        // Inflated without a parent and held in contentView until onCreate makes it the dialog
        // content.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.location_available_dialog, null);
        listView = contentView.findViewById(R.id.location_available_list_view);
        loadingSpinner = contentView.findViewById(R.id.location_available_loading_spinner);
        updateTitles(contentView);

        // A null list means the repository is still fetching some ids, so the spinner shows until
        // EVENT_LOCATIONS_UPDATED arrives.
        List<BasicLocationInfoV2> locations = locationDataSource.getLocations(locationIds);
        if (locations == null) {
            listView.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
            notificationCenter.addSyncObserver(this, LocationRepository2.EVENT_LOCATIONS_UPDATED);
        } else {
            showLocations(locations);
        }

        contentView.findViewById(R.id.location_available_done_button).
                setOnClickListener(v -> LocationAvailableDialog.this.dismiss());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The dialog is dismissed before the listener runs, so the dismiss action is logged before
        // the pick is handed on.
        view.performClick();
        dismiss();
        listener.onLocationPicked(isForReceiptScan, (BasicLocationInfoV2) adapter.getItem(i), productFamilyId, bundleId, tilePosition);
    }

    public interface LocationPickListener {
        void onLocationPicked(boolean isForReceiptScan, BasicLocationInfoV2 location, String productFamilyId, String bundleId, int tilePosition);
    }

    public final void logAction(int action) {
        // The event type follows the mode, 197 for receipt scans and 199 otherwise, and carries
        // the given action and the product family.
        EventData eventData = new EventData(isForReceiptScan ? 197 : 199, action);
        eventData.setProductFamilyId(productFamilyId);
        eventLogger.onElementDetected(eventData);
    }

    public final void updateTitles(View contentView) {
        // Receipt-scan mode shows its own title and turns the button into Cancel; otherwise the
        // regular title and a Done button are shown.
        if (isForReceiptScan) {
            contentView.findViewById(R.id.location_available_title_for_receipt_scan).
                    setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.location_available_title).
                    setVisibility(View.GONE);

            SKButton doneButton = contentView.findViewById(R.id.location_available_done_button);
            doneButton.setButtonText(R.string.common_button_cancel);
        } else {
            contentView.findViewById(R.id.location_available_title_for_receipt_scan).
                    setVisibility(View.GONE);
            contentView.findViewById(R.id.location_available_title).
                    setVisibility(View.VISIBLE);

            SKButton doneButton = contentView.findViewById(R.id.location_available_done_button);
            doneButton.setButtonText(R.string.common_button_done);
        }
    }

    public final void showLocations(List<BasicLocationInfoV2> locations) {
        // A new adapter is built on each call and replaces any earlier one; rows become clickable
        // and the spinner is hidden only after the adapter is set.
        adapter = new LocationListAdapter(getContext(), locationNotifier,
                userAccount, eventLogger, locations, productFamilyId, availabilityText, isForReceiptScan);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(LocationAvailableDialog.this);
        listView.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.GONE);
    }

    public boolean isForReceiptScan;
    /**
     * Both values are in dips and are converted to pixels in the constructor.
     */
    public final int maxWidth = 365;
    public final int horizontalMargin = 22;
}
