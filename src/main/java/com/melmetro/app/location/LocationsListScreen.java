/*
 * Shows the locations of one offer's chains. init reads the offer from the cache by key, keeps its
 * chain ids and starts fetching chain details for the offer and district. createScreen builds the
 * adapter from those ids so nearby rows show at once, and a successful response appends district
 * and far rows. The request field marks a fetch in flight so onDestroy can cancel it, and
 * completedResponse uses the adapter, so createScreen must have run before the fetch completes.
 */
package com.melmetro.app.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.SKAPI.GetOfferChainsRequest;
import com.melmetro.app.fetchers.api.SKAPI.GetOfferChainsResponse;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.screens.AppScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class LocationsListScreen extends AppScreen implements IAPICallback {

	private APIManager apiManager;
	private NearbyLocationsDataSource nearbyLocationsDataSource;
	private OffersDataSource offersDataSource;
	private ImageManager imageManager;
	private UserAccount userAccount;

	/**
	 * Non-null only while a fetch is outstanding; cleared on completion or on cancel.
	 */
	private GetOfferChainsRequest request;

	private String districtId;
	private ArrayList<String> chains;
	private LocationsListAdapter locationsListAdapter;
	private RelativeLayout mainView;

	@Override
	public void init(ScreenGlobals globals, Map<String, String> params) {
		this.nearbyLocationsDataSource = globals.nearbyLocationsDataSource;
		this.offersDataSource = globals.offersDataSource;
		this.imageManager = globals.imageManager;
		this.apiManager = globals.apiManager;
		this.userAccount = globals.userAccount;
		
		String offerCacheKey = params.get("offer_cache_key");
		// Null when the parameter is absent, and then sent as null in the request.
		districtId = params.get("district_id");

		// The cached offer is used directly, so the key must resolve to an offer.
		OfferProxy offer = this.offersDataSource.getOfferProxyFromCache(offerCacheKey);
		this.chains = offer.offerConfigData.chainIds;

		this.fetchChains(offer.offerId());
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mainView = (RelativeLayout) inflater.inflate(R.layout.locations_list_screen, container, false);
		setAppScreenTitle(this.getString(R.string.locations_list_screen_title));

		ListView listView =  (ListView) mainView.findViewById(R.id.listView);
 
		// init must have run first, since chains is set there.
		this.locationsListAdapter = new LocationsListAdapter(
				this.chains, 
				mainView.getContext(), 
				this.nearbyLocationsDataSource, 
				this.imageManager,
				this.userAccount,
				listView,
				new WeakReference<LocationsListScreen>(this));

		listView.setAdapter(this.locationsListAdapter);

		return mainView;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
		// Cancelling keeps the callback from arriving after the screen is gone.
		if (this.request != null) {
			this.apiManager.cancel(this.request, this);
			this.request = null;
		}
	}

	private void fetchChains (String offerId) {
		this.request = new GetOfferChainsRequest();
		this.request.offerId = offerId;
		this.request.districtId = this.districtId;

		this.apiManager.fetch(this.request, this);
	}

	/**
	 * Partial responses are ignored; only completedResponse acts on the data.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse data) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse data) {
		// On failure the list keeps only its nearby rows; the request is cleared in both cases.
		if (data.success && data.responseData != null) {

			GetOfferChainsResponse resp = (GetOfferChainsResponse) data.responseData;
			
			this.locationsListAdapter.addDistrictAndFarRows(resp.offerDistrictLocations, resp.offerChainDetails, resp.districtDetailsHeader, resp.chainDetailsHeader);
		}

		this.request = null;
	}

	/**
	 * Reached from row clicks in the adapter through a weak reference to this screen.
	 */
	public void goToMapScreen(BasicLocationInfoV2 location) {
		this.getAppScreenActivity().launchMapActivity(location, 35, location.locationId);
	}
}
