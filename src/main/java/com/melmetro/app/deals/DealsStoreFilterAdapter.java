/*
 * Drives the store filter list on the deals screen: an optional current-location row, an
 * all-stores row, then one row per deal chain supplied through addChains. Whether the
 * current-location row exists depends on the device heap size being 64 or more, so getCount,
 * getViewTypeCount, getItemViewType, getView and getChainRowPosition must all apply the same test
 * to agree on which position is which row. Tapping a store or chain row goes through filterByStore
 * to close the list and apply the chain filter on the deals screen, then logs the click. Tapping
 * the current-location row opens the city picker.
 */
package com.melmetro.app.deals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tabs.SelectCityDataSource;
import com.melmetro.app.tabs.SelectCityScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the Store Picker filter list. 
 */
public class DealsStoreFilterAdapter extends SKAdapter {
	private Context context;
	/**
	 * Held weakly so the adapter and its click listeners do not keep the deals screen alive; every
	 * use checks for null first.
	 */
	private WeakReference<DealsScreen> dealsScreenRef;
	private SelectCityDataSource selectCityDataSource;
	private DeviceInfo deviceInfo;
	private SKLogger logger;
	
	/**
	 * Starts empty and is replaced wholesale by addChains; rows after the fixed leading rows map
	 * onto this list in order.
	 */
	private ArrayList<SKAPI.DealChain> chainRows;
	
	public DealsStoreFilterAdapter(Context context, DealsScreen dealsScreen, SelectCityDataSource selectCityDataSource, DeviceInfo deviceInfo, SKLogger logger) {
		this.context = context;
		this.dealsScreenRef = new WeakReference<DealsScreen>(dealsScreen);
		this.selectCityDataSource = selectCityDataSource;
		this.deviceInfo = deviceInfo;
		this.logger = logger;
		chainRows = new ArrayList<SKAPI.DealChain>();
	}

	@Override
	public void destroyAdapter() {
		
	}

	@Override
	public int getCount() {
		// With heap of 64 or more, 3 chains give 5 rows (current location, all stores, 3 chains);
		// otherwise they give 4.
		return deviceInfo.getHeapSize() >= 64 ? 
				2 + chainRows.size() :
				1 + chainRows.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return deviceInfo.getHeapSize() >= 64 ? 3 : 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (deviceInfo.getHeapSize() >= 64) {
			// Type numbers must stay below getViewTypeCount, which is why the chain type is 2 in
			// one layout and 1 in the other.
			return position >= 2 ? 2 /* chain */ : position == 0 ? 0 /* current location */ : 1 /* all stores */;
		}
		else {
			return position == 0 ? 0 /* all stores */ : 1 /* chain */;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Uses the same position split as getItemViewType, so a recycled convertView always comes
		// from a row of the same layout.
		return deviceInfo.getHeapSize() >= 64 ? 
				position == 0 ? 
						getCurrentLocationView(inflater, position, convertView, parent) :
							position == 1 ? 
									getAllStoresView(inflater, position, convertView, parent) :
											getChainView(inflater, position, convertView, parent) :
							position == 0 ? 
									getAllStoresView(inflater, position, convertView, parent) :
											getChainView(inflater, position, convertView, parent);
	}
		
	private View getCurrentLocationView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deals_filter_row_current_location, parent, false);
		}
		// don't allow the checkbox to be checked for current location
		convertView.findViewById(R.id.checked_location).setVisibility(View.GONE);
		TextView currentLocation = (TextView) convertView.findViewById(R.id.current_location);
		// Reads the city stored under the "deals" key, the same key CurrentLocationClick registers
		// with the city picker, so a city picked there shows up here.
		JSONObject currentCity = selectCityDataSource.getSelectedLocationForScreen("deals");
		if (currentCity != null) {
			try {
				currentLocation.setText(currentCity.getString("name"));
			}
			catch(JSONException e) {
				
			}
		}
		else {
			currentLocation.setText(context.getString(R.string.deals_filter_list_current_location));
		}
		convertView.setOnClickListener(new CurrentLocationClick(dealsScreenRef));
		return convertView;
	}

	private View getAllStoresView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deals_filter_row_all_stores, parent, false);
		}
		
		// A null chain means all stores; filterByStore turns it into a filter with null id and
		// name.
		convertView.setOnClickListener(new StoreClick(this, null));
		return convertView;
	}

	private View getChainView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deals_filter_row_chain, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(convertView);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// With heap of 64 or more, list position 4 maps to chain index 2.
		SKAPI.DealChain chain = chainRows.get(getChainRowPosition(position));
		String chainName = chain.chainName;
		viewHolder.getTextView(R.id.chain_name).setText(chainName);
		// The deals-inside label is only shown for chains with at least one deal; both branches
		// set visibility because recycled rows keep the last state.
		if (chain.numDeals > 0) {
			viewHolder.getTextView(R.id.deals_inside).setVisibility(View.VISIBLE);
		} else {
			viewHolder.getTextView(R.id.deals_inside).setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new StoreClick(this, chain));

		return convertView;
	}
	
	/** sort of a hack - deal with the extra rows we have first */
	private int getChainRowPosition(int listViewPosition) {
		// Subtracts the number of leading fixed rows, 2 or 1, matching getCount.
		return deviceInfo.getHeapSize() >= 64 ? 
				listViewPosition - 2 : 
					listViewPosition - 1;
	}

	/**
	 * A null argument is ignored and keeps the current rows; otherwise the given list itself
	 * becomes the backing list, so later changes to it by the caller show up on the next redraw.
	 */
	public void addChains(ArrayList<SKAPI.DealChain> chains) {
		if (chains != null) {
			this.chainRows = chains;
			notifyDataSetChanged();
		}
	}
	
	private void filterByStore(SKAPI.DealChain chain) {
		DealsScreen dealsScreen = dealsScreenRef.get();
		if (dealsScreen != null) {
			// Closes the filter list before applying the chain filter.
			dealsScreen.toggleFilterList();
			if (chain != null) {
				dealsScreen.filterByChain(chain.chainId, chain.chainName);
			}
			else {
				dealsScreen.filterByChain(null, null);
			}
		}
	}
	
	/** weakref static click listener */
	private static class StoreClick implements View.OnClickListener {
		
		/**
		 * Weak so a listener still attached to a row does not keep the adapter alive.
		 */
		private WeakReference<DealsStoreFilterAdapter> storeFilterAdapterRef;
		private SKAPI.DealChain chain;
		
		public StoreClick(DealsStoreFilterAdapter storeFilterAdapter, SKAPI.DealChain chain) {
			this.storeFilterAdapterRef = 
				new WeakReference<DealsStoreFilterAdapter>(storeFilterAdapter);
			this.chain = chain;
		}
		
		@Override
		public void onClick(View v) {
			DealsStoreFilterAdapter dealsStoreFilterAdapter = storeFilterAdapterRef.get();
			if (dealsStoreFilterAdapter != null) {
				dealsStoreFilterAdapter.filterByStore(chain);
				// Logging runs after filtering and uses the same chain, so all-stores clicks are
				// logged without a chain id.
				dealsStoreFilterAdapter.logStoreRowClick(chain);
			}
		}
	}
	
	/** weakref static click listener */
	private static class CurrentLocationClick implements View.OnClickListener {
		
		private WeakReference<DealsScreen> dealsScreenRef;
		
		public CurrentLocationClick(WeakReference<DealsScreen> dealsScreenRef) {
			this.dealsScreenRef = dealsScreenRef;
		}
		
		@Override
		public void onClick(View v) {
			DealsScreen dealsScreen = dealsScreenRef.get();
			if (dealsScreen != null) {
				HashMap<String, String> nextScreenParams = new HashMap<String, String>();
				nextScreenParams.put("origin_screen", Integer.toString(89));
				// The returned screen is cast to SelectCityScreen so the deals screen can be
				// registered to receive the picked city under the "deals" key.
				AppScreen selectCityScreen = dealsScreen.getAppScreenActivity().goToScreen(SelectCityScreen.class,
						nextScreenParams);
				((SelectCityScreen) selectCityScreen).setCitySelectedCallback(dealsScreen, "deals");
			}
		}
	}

	private void logStoreRowClick(SKAPI.DealChain dealChain) {
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 108;
		logRecord.action = 35;
		// The chain id is set only for chain rows; the all-stores row leaves it unset.
		if (dealChain != null)
			logRecord.chainId = dealChain.chainId;
		logger.logPersistentEvent(logRecord);
	}

}
