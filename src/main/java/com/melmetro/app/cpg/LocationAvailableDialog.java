/*
 * Shows a dialog listing the locations for a given list of ids and hands the tapped location to an
 * IScanGoToScreen callback. Locations come from LocationDataSource. If the cache cannot supply
 * them yet, a spinner is shown and the dialog observes EVENT_LOCATIONS_UPDATED until the list can
 * be built. The title and button text depend on receipt-scan mode. show and dismiss each send a
 * log record whose element code also depends on that mode.
 */
package com.melmetro.app.cpg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

/**
 * This dialog displays the list of locations that are related to the current
 * screen.  Clicking on a location in the list hands it to the IScanGoToScreen
 * configurator, which takes you to the next screen.
 *
 */
public class LocationAvailableDialog extends Dialog implements AdapterView.OnItemClickListener, INotificationObserver {
	/**
	 * Receives the mode flag and the tile position given at construction, plus the location behind
	 * the tapped row.
	 */
	public interface IScanGoToScreen {
		public void goToScreenFromDialog(boolean isForReceiptScan, BasicLocationInfoV2 locationClicked, int tilePositionForLogging);
	}
	
	private LocationAvailableAdapter listAdapter;
	
	private IScanGoToScreen configurator;
	private ImageManager imageManager;
	private LocationNotifier locationNotifier;
	private LocationDataSource locationDataSource;
	private NotificationCenter notificationCenter;
	private UserAccount userAccount;
	private UserEventLogger eventLogger;
	
    private java.util.List<String> locationIds; 
    private String productFamilyId;
    private String availabilityText;
    private int tilePosition;
    
    private boolean isForReceiptScan;
    
	private View contentView;
	private ListView listView;
	private View loadingSpinner;
	
	/**
	 * Both sizes go through FrameConfigurator.pixelDimension before use, so they are not raw
	 * pixels.
	 */
	private final int POPUP_MAX_WIDTH = 365;
	private final int POPUP_MARGIN = 22;
	
	public LocationAvailableDialog(Context context, IScanGoToScreen configurator, UserEventLogger eventLogger, 
			ImageManager imageManager, LocationNotifier locationNotifier, UserAccount userAccount,
			LocationDataSource locationDataSource, NotificationCenter notificationCenter, java.util.List<String> locationIds, 
			String productFamilyId, String availabilityText, int tilePosition, boolean isForReceiptScan) {
		super(context, R.style.Theme_LocationDialog);
		
		setCanceledOnTouchOutside(true);
		
		this.imageManager = imageManager;
		this.locationNotifier = locationNotifier;
		this.locationDataSource = locationDataSource;
		this.notificationCenter = notificationCenter;
		this.userAccount = userAccount;
		this.eventLogger = eventLogger;
		
		this.configurator = configurator;
		this.locationIds = locationIds;
		this.productFamilyId = productFamilyId;
		this.availabilityText = availabilityText;
		this.tilePosition = tilePosition;
		this.isForReceiptScan = isForReceiptScan;
		
		// Set the window sizes
		int screenWidth = FrameConfigurator.maxScreenWidth(context);
		int margin = FrameConfigurator.pixelDimension(POPUP_MARGIN, context);
		// The width is capped only when the screen minus both margins is wider than the maximum.
		// For example, a 1080 screen with a converted margin of 44 and a converted max of 730
		// gives minWidth 992, which exceeds 730, so the window is set to 730. A narrower screen
		// keeps the theme's width.
		int minWidth = screenWidth - (margin * 2); 
		int maxWidth = FrameConfigurator.pixelDimension(POPUP_MAX_WIDTH, context);
		
		if(minWidth > maxWidth) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.width = maxWidth;
		}
		
		// The view is inflated in the constructor so the list and spinner exist before show;
		// onCreate only attaches it.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.location_available_dialog, null);
		
		listView = (ListView) contentView.findViewById(R.id.location_available_list_view);
		loadingSpinner = contentView.findViewById(R.id.location_available_loading_spinner);
		
		setupLayout(contentView);
		
		// A null result means at least one id had to be fetched. Ids already known to be missing
		// are skipped, so a non-null list can be shorter than locationIds.
		ArrayList<BasicLocationInfoV2> locationList = locationDataSource.getLocationsList(locationIds);
		if(locationList == null) {
			listView.setVisibility(View.GONE); 
			loadingSpinner.setVisibility(View.VISIBLE);
			// The observer is removed in onNotification once the list is built, or in dismiss if
			// the dialog closes first.
			notificationCenter.addObserver(this, LocationDataSource.EVENT_LOCATIONS_UPDATED);
		}
		else {
			setupListView(locationList);
		}
		
		contentView.findViewById(R.id.location_available_done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}	
	
	/**
	 * Called either from the constructor or from onNotification, and builds a fresh adapter each
	 * time.
	 */
	private void setupListView(ArrayList<BasicLocationInfoV2> locationList) {
		listAdapter = new LocationAvailableAdapter(getContext(), imageManager, listView, locationNotifier, 
				userAccount, eventLogger, locationList, productFamilyId, availabilityText, isForReceiptScan);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.VISIBLE); 
		loadingSpinner.setVisibility(View.GONE);
	}
	
	
	private void setupLayout(View view) {
		// switch title and button text depending on receipt scan mode
		if(isForReceiptScan) {
			view.findViewById(R.id.location_available_title_for_receipt_scan).setVisibility(View.VISIBLE);
			view.findViewById(R.id.location_available_title).setVisibility(View.GONE);
			((SKButton)view.findViewById(R.id.location_available_done_button)).setButtonText(R.string.common_button_cancel);
		}
		else {
			view.findViewById(R.id.location_available_title_for_receipt_scan).setVisibility(View.GONE);
			view.findViewById(R.id.location_available_title).setVisibility(View.VISIBLE);
			((SKButton)view.findViewById(R.id.location_available_done_button)).setButtonText(R.string.common_button_done);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.contentView);
	}
	
	@Override
	public void show() {
		super.show();
		sendLog(3);
	}
	
    @Override 
    public void dismiss() {
		super.dismiss();
		// the adapter only exists once the locations have loaded
		if (listAdapter != null) {
			listAdapter.destroy();
		}
        // Without this, a dialog dismissed while still loading would keep receiving updates and
        // would rebuild its list after closing.
        notificationCenter.removeObserver(this);
		sendLog(48);
    }
    
    // handles when the list adapter is updated with new data //
    @Override
    public void onNotification(String name, HashMap<String, Object> parameters) {
		// The cache lookup runs before the event name is checked. If it is still null because
		// another id is pending, the dialog stays registered and keeps waiting.
		ArrayList<BasicLocationInfoV2> locationList = locationDataSource.getLocationsList(locationIds);
		if (name.equals(LocationDataSource.EVENT_LOCATIONS_UPDATED) && locationList != null) {
			setupListView(locationList);
			notificationCenter.removeObserver(this);
		}
    }

    // When list item is clicked //
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is dismissed before the callback runs, so the callback may open the next
		// screen over a closed dialog.
		view.performClick();
		dismiss();
		configurator.goToScreenFromDialog(this.isForReceiptScan, (BasicLocationInfoV2) listAdapter.getItem(position), tilePosition);
	}
	
	/**
	 * Log the selected action
	 * @param action
	 */
	private void sendLog(int action){
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.action = action;
		// The element code is chosen by mode, so receipt-scan and regular uses log under different
		// elements.
		clientLogRecord.element = isForReceiptScan ? 197 : 199;
		clientLogRecord.productFamilyId = this.productFamilyId;
		
		eventLogger.detectedEvent(clientLogRecord);
	}
}
