/*
 * Shows one district's stores. init reads the district id from the screen params and sets up the
 * event-log coordinator. createScreen builds the list with an adapter that starts empty and sends
 * the district details request, and completedResponse fills the adapter and the title when the
 * reply arrives. Taps on the address header or on stores without content open the map, while taps
 * on stores with content log their event and go to the store details page. onDestroy cancels a
 * pending request and stops the adapter's image fetches.
 */
package com.melmetro.app.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activity.PageIdentifier;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class DistrictScreen extends AppScreen implements AdapterView.OnItemClickListener, IAPICallback {
	private String districtId;
	
	private SKAPI.District district;
	
	private RelativeLayout mainView; 
	
	private DistrictAdapter districtAdapter;
	
	private SKListView districtStoreListView;
	
	private AlertViewFactory alertFactory;
	
	private LocationNotifier locationNotifier;
	
	private ImageManager imageManager;
	
	private APIManager apiManager;

	private UserAccount userAccount;
	
	private URLDispatcher urlDispatcher;
	
	private UserEventListViewCoordinator listViewCoordinator;
	
	private SKAPI.GetDistrictDetailsRequest getDistrictDetailsRequest;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		alertFactory = screenGlobals.alertFactory;
		locationNotifier = screenGlobals.locationNotifier;
		imageManager = screenGlobals.imageManager;
		apiManager = screenGlobals.apiManager;
		userAccount = screenGlobals.userAccount;
		urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		districtId = params.get("district_id");
		// The same coordinator instance is registered with the event logger here, and later with
		// the list view and the adapter.
		listViewCoordinator = new UserEventListViewCoordinator(this.getClass().getName());
		this.eventLogger.setSingleUserEventCoordinator(listViewCoordinator);
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root gets no layout params from a container.
		mainView = (RelativeLayout) inflater.inflate(R.layout.district_store_list, null);
		districtStoreListView = (SKListView) mainView.findViewById(R.id.district_store_list_view);
		
		// On first creation district is still null, so the adapter has no rows until
		// completedResponse passes it the fetched district.
		districtAdapter = new DistrictAdapter(
				getContext(),
				districtStoreListView,
				district,
				imageManager,
				userAccount,
				locationNotifier,
				eventLogger,
				listViewCoordinator);
		districtStoreListView.setAdapter(districtAdapter);
		districtStoreListView.setItemsCanFocus(true);
		districtStoreListView.setOnItemClickListener(this);
		districtStoreListView.addModule(listViewCoordinator);
		districtStoreListView.addModule(eventLogger);
		
		// Sent on each createScreen, after the adapter is attached so the reply has an adapter to
		// fill.
		fetchDistrict(districtId);
		return mainView;
	}
	
	private void fetchDistrict(String districtId) {
		// The request object is kept so completedResponse can match its reply by identity and
		// onDestroy can cancel it.
		getDistrictDetailsRequest = new SKAPI.GetDistrictDetailsRequest();
		getDistrictDetailsRequest.districtId = districtId;
		apiManager.fetch(getDistrictDetailsRequest, this);
	}

	@Override
	public void onDestroy() {
		if (getDistrictDetailsRequest != null) {
			apiManager.cancel(getDistrictDetailsRequest, this);
			getDistrictDetailsRequest = null;
		}
		if (districtAdapter != null) {
			districtAdapter.destroyAdapter();
			districtAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps that come before the district has arrived are ignored.
		if (district != null) {
			DistrictAdapter.DistrictScreenRow rowData = districtAdapter.getDistrictScreenRow(position);
			
			switch (rowData.type) {
				case Header:
					// The header opens the map for the whole district, with 47 and the district id
					// passed as they stand.
					getAppScreenActivity().launchMapActivity(district, 
							Integer.valueOf(47), 
							district.districtId);
					break;
					
				case SectionHeader:
					break;
					
				case StoreRow:
					SKAPI.BasicLocationInfo loc = rowData.loc;
					// hasContent is true only for rows the adapter built from
					// locationsWithContent.
					if(rowData.hasContent) {
						((UserEventRelativeLayout) view).triggerEvent();
						// The row's log record fires first, then the store page opens through a
						// URL built from a PageIdentifier keyed on location_id.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("location_id", loc.locationId);
						PageIdentifier pageId = new PageIdentifier("store", StoreDetailsScreen.class, params);
						urlDispatcher.dispatchURL(pageId.skUrl());
					} else {
						getAppScreenActivity().launchMapActivity(loc, 
								Integer.valueOf(47), 
								loc.locationId);
					}
					 break;
			}
		}
	}

	/**
	 * Left empty; the result is handled only in completedResponse.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// A reply to any other request is ignored, including one that arrives after onDestroy has
		// cleared the field.
		if (request == getDistrictDetailsRequest) {
			// A failed call, a missing payload and a payload without a district all show the same
			// alert and leave the list unchanged.
			if (!response.success || response.responseData == null) {
				alertFactory.showCustomAlert(getString(R.string.common_oh_no),
						getString(R.string.district_screen_no_stores_alert_dialog_message));
			} else {
				SKAPI.GetDistrictDetailsResponse getDistrictDetailsResponse = (SKAPI.GetDistrictDetailsResponse) response.responseData;
				district = getDistrictDetailsResponse.district;
				if (district != null) {
					setAppScreenTitle(district.name);
					districtAdapter.setDistrict(district);
				} else {
					alertFactory.showCustomAlert(getString(R.string.common_oh_no),
							getString(R.string.district_screen_no_stores_alert_dialog_message));
				}
			}
			// Cleared on every outcome, so onDestroy does not try to cancel a request that has
			// already finished.
			getDistrictDetailsRequest = null;
		}
	}
}
