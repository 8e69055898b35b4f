/*
 * A dialog anchored to the bottom of the screen for toggling which locations are selected. Taps
 * edit a clone of the caller's map. Plain dismiss copies any changes back into the caller's map
 * and posts EVENT_SELECTED_CHAIN_UPDATED; dismissWithoutChanges drops them. Locations load as in
 * the other dialog, with a spinner and an observer until the cache holds every id. Deselecting the
 * last selected location is refused with an alert.
 */
package com.melmetro.app.cpg;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

/**
 * Dialog at the bottom of the screen that lets the user select
 * which locations to filter by
 *
 */
public class LocationFilterDialog extends Dialog implements AdapterView.OnItemClickListener, INotificationObserver {
	private AlertViewFactory alertViewFactory;
	private NotificationCenter notificationCenter;
	private LocationNotifier locationNotifier;
	private LocationDataSource locationDataSource;
	private LocationFilterAdapter adapter;
	private UserAccount userAccount;
	
	/**
	 * Posted only from dismiss, and only when the selection changed.
	 */
	static final String EVENT_SELECTED_CHAIN_UPDATED = "EventSelectedChainUpdated";

	/**
	 * initialLocationStatusMap becomes the caller's own map and is written back on dismiss.
	 * locationStatusMap is the working copy edited by taps and read by the adapter.
	 */
	private HashMap<String, Boolean> initialLocationStatusMap = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> locationStatusMap = new HashMap<String, Boolean>();
	
	private UserEventLogger eventLogger;
	
	private View contentView;
	private ListView listView;
	private View loadingSpinner;
	public LocationFilterDialog(AlertViewFactory alertViewFactory, LocationNotifier locationNotifier, 
			LocationDataSource locationDataSource, NotificationCenter notificationCenter, UserAccount userAccount,
			AppScreen appScreen, HashMap<String, Boolean> locationStatusMap, int dialogHeightInPixel) {
		super(appScreen.getContext(), R.style.Theme_LocationDialog);
		setCanceledOnTouchOutside(true);
		this.alertViewFactory = alertViewFactory;
		this.locationNotifier = locationNotifier;
		this.locationDataSource = locationDataSource;
		this.notificationCenter = notificationCenter;
		this.userAccount = userAccount;
		eventLogger = appScreen.eventLogger;
		
		this.initialLocationStatusMap = locationStatusMap;
		// The clone is shallow, but Boolean values are immutable, so taps do not reach the
		// caller's map before dismiss.
		this.locationStatusMap = (HashMap<String, Boolean>) locationStatusMap.clone();
		
		contentView = LayoutInflater.from(appScreen.getContext()).inflate(R.layout.location_filter_dialog, null);
		listView = ((ListView) contentView.findViewById(R.id.location_filter_list));
		loadingSpinner = contentView.findViewById(R.id.location_filter_loading_spinner);
		
		// dismiss dialog when user clicks on the arrow area
		contentView.findViewById(R.id.arrow_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// see if the locationInfo exist in the cache already
		ArrayList<BasicLocationInfoV2> locationList = locationDataSource.getLocationsList(new ArrayList<String>(locationStatusMap.keySet()));
		if(locationList == null) {
			listView.setVisibility(View.GONE);
			loadingSpinner.setVisibility(View.VISIBLE);
			notificationCenter.addObserver(this, LocationDataSource.EVENT_LOCATIONS_UPDATED);
		}
		else {
			setupListView(locationList);
		}
		
		// make sure the content view is at the bottom
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.gravity = Gravity.BOTTOM;
		param.height = dialogHeightInPixel;
	}
	
	private void setupListView(ArrayList<BasicLocationInfoV2> locationList) {
		adapter = new LocationFilterAdapter(getContext(), locationNotifier, userAccount, locationList, locationStatusMap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setFooterDividersEnabled(false);
		// An empty footer view adds space after the last row.
		View padding = new View(getContext());
		listView.addFooterView(padding);
		listView.setVisibility(View.VISIBLE); 
		loadingSpinner.setVisibility(View.GONE);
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
		// Values are copied key by key instead of swapping the reference, so the caller still
		// holding that map sees the new selection.
		if (!initialLocationStatusMap.equals(locationStatusMap)) {
			// if two maps are not equal, persist the latest setting to the initialLocationStatusMap and notify //
			for (String locationId: initialLocationStatusMap.keySet()) {
				initialLocationStatusMap.put(locationId, locationStatusMap.get(locationId));
			}
			notificationCenter.notifyEvent(EVENT_SELECTED_CHAIN_UPDATED);
		}
		
        notificationCenter.removeObserver(this);
		sendLog(50);
    }
    
    // Dismiss without persisting the changed selection
    public void dismissWithoutChanges() {
		// Calls Dialog.dismiss directly, so the working copy is discarded and no update event is
		// posted.
		super.dismiss();
        notificationCenter.removeObserver(this);
		sendLog(50);
    }
    
    /**
     * Send log
     * @param action
     */
	private void sendLog(int action) {
		// Reads the caller-side map. After dismiss it logs the saved selection; after
		// dismissWithoutChanges it logs the unchanged one.
		ArrayList<String> locationIdList = new ArrayList<String>(initialLocationStatusMap.keySet());
		ArrayList<String> selectedLocationIdList = new ArrayList<String>();
		for (String locationId: initialLocationStatusMap.keySet()) {
			if (initialLocationStatusMap.get(locationId)) {
				selectedLocationIdList.add(locationId);
			}
		}
		
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.action = action;
		clientLogRecord.element = 192;
		clientLogRecord.locationIds = locationIdList;
		clientLogRecord.selectedLocationIds = selectedLocationIdList;
		
		eventLogger.detectedEvent(clientLogRecord);
	}

	// handles when the list adapter is updated with new data //
	@Override
	public void onNotification(String name, HashMap<String, Object> parameters) {
		// see if the locationInfo exist in the cache already
		ArrayList<BasicLocationInfoV2> locationList = locationDataSource.getLocationsList(new ArrayList<String>(locationStatusMap.keySet()));
		if (name.equals(LocationDataSource.EVENT_LOCATIONS_UPDATED) && locationList != null) {
			setupListView(locationList);
			notificationCenter.removeObserver(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (position != adapter.getSubTitleRowPosition()) {
			String localeIdClicked = ((BasicLocationInfoV2)adapter.getItem(position)).locationId;
			Boolean isSelected = locationStatusMap.get(localeIdClicked);
			// If A is true and B is false, tapping A finds a count of 1 and shows the alert.
			// Tapping B sets it true. Tapping A again then finds a count of 2 and sets A false.
			if (isSelected != null && isSelected == true){
				// deselect action
				if(countSelectedLocationId() == 1){
					String alertMessage = getContext().getString(R.string.cpg_chain_filter_deselect_last_store_alert);
					alertViewFactory.showCustomAlert(alertMessage);
				}
				else {
					// deselect the available location
					locationStatusMap.put(localeIdClicked, false);
				}
			}
			else {
				// select action
				locationStatusMap.put(localeIdClicked, true);
			}
		
			// Redraws every row from the shared working map.
			adapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Counts ids whose value in the working map is true.
	 */
	private int countSelectedLocationId(){
		int selectedCount = 0;
		for (String locationId: locationStatusMap.keySet()) {
			if (locationStatusMap.get(locationId)) {
				selectedCount++;
			}
		}
		return selectedCount;
	}
}
