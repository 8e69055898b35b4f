/*
 * Backs a ListView of one chain's locations. Position 0 is a header row with the chain name, and
 * each later position shows one location's address, its formatted distance from the user, and a
 * highlight when it matches the location id given at construction. The adapter adds a
 * responsive-screen constraint when it is created and removes it when a location row is built. Row
 * and distance-button clicks go to a static listener that calls back into the weakly held screen,
 * and each location row is set up for event logging.
 */
package com.melmetro.app.chains;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

public class ChainListAdapter extends SKAdapter {
	
			private Context context;
			/**
			 * Held weakly so the adapter and its click listeners do not keep the screen alive;
			 * every use checks get() for null.
			 */
			private WeakReference<ChainListScreen> chainListScreenRef;
			
			private LocationNotifier locNotifier;
			private UserAccount userAccount;
			private UserEventLogger userEventLogger;
			
			/**
			 * Compared with each row's locationId to pick the highlighted row, so a null value
			 * highlights nothing.
			 */
			private String locationId;
			/**
			 * Shown in the header row, and replaced by the first location's name whenever
			 * locations are added.
			 */
			private String chainName;
			/**
			 * Null until addLocations receives a non-empty list, and null again after
			 * destroyAdapter; while it is null, the list shows no rows at all.
			 */
			private ArrayList<BasicLocationInfoV2> locations;
			
			/**
			 * The same id set is handed to ViewDefaults for both row types.
			 */
			private final int[] childIds = { R.id.chain_list_address_text, R.id.chain_list_distance_text,
			                  R.id.chain_name_row_text, R.id.chain_name_row, R.id.chain_list_row,
			                  R.id.chain_list_distance_button};
			
			public ChainListAdapter(Context context, ChainListScreen chainListScreen, LocationNotifier locNotifier,
					UserAccount userAccount, String locationId, String chainName, UserEventLogger userEventLogger) {
				this.context = context;															
				this.chainListScreenRef = new WeakReference<ChainListScreen>(chainListScreen);
				this.locNotifier = locNotifier;
				this.userAccount = userAccount;	
				this.userEventLogger = userEventLogger;
				this.locationId = locationId;
				this.chainName = chainName;
				// The constraint stays in place until getView builds a location row.
				chainListScreen.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
			}
			
			@Override
			public void destroyAdapter() {		
				locations = null;
			}

			public void addLocations(ArrayList<BasicLocationInfoV2> newLocations) {
				// Null or empty input is ignored, which leaves any earlier list and name in place.
				if (newLocations == null || newLocations.isEmpty())	return;
				chainName = newLocations.get(0).name;
				// The new locations replace the old ones rather than being appended: the list
				// becomes a fresh copy holding only newLocations.
				locations = new ArrayList<BasicLocationInfoV2>();
				locations.addAll(newLocations);
			}
			
			public int getCount() {
				// Adds one for the header, so 3 locations give 4 rows; with no locations there is
				// no header either.
				return locations == null ? 0 : locations.size() + 1;
			}
			
			public Object getItem(int position) {
				// Positions shift by one for the header, so position 3 maps to locations index 2,
				// and position 0 returns null.
				return position == 0 ? null : locations.get(position - 1);
			}

			public long getItemId(int position) {
				// Every row reports id 0, so ids cannot tell rows apart.
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types keep header and location rows from being recycled into each
				// other; this must match the values returned by getItemViewType.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Position 0 is type 0 (the header), and all others are type 1.
				return position == 0 ? 0 : 1;
			}

			public View getView(int position, View convertView, ViewGroup parent) {		
				View view;
				if (position == 0) {
					view = getChainNameView(convertView, parent);
				} else { 
					ChainListScreen chainListScreen = chainListScreenRef.get();
					if (chainListScreen != null) {
						// This runs on every location row bind, not only the first.
						chainListScreen.removeResponsiveScreenConstraint(
								ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
					}
					view = getChainListView(position, convertView, parent);
				}	
				return view;
			}


			private View getChainNameView(View convertView, ViewGroup parent) {
				View view = convertView;
				ViewHolder viewHolder;
				// A new row is inflated and its holder is stored in the tag; a recycled row reuses
				// that holder and calls resetViewDefaults on it before the text is set.
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					view = inflater.inflate(R.layout.chain_name_row, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.populate(view);
					viewHolder.setViewDefaults(new ViewDefaults(view, childIds));
					view.setTag(viewHolder);
				} else {		
					viewHolder = (ViewHolder) view.getTag();
					viewHolder.resetViewDefaults();
				}
				
				TextView chainNameText = (TextView) viewHolder.getView(R.id.chain_name_row_text);
				chainNameText.setText(chainName);
				return view;
			}
			
			
			@SuppressWarnings("deprecation")
			private View getChainListView(int position, View convertView, ViewGroup parent) {
				
				View view = convertView;
				ViewHolder viewHolder;
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					view = inflater.inflate(R.layout.chain_list_row, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.populate(view);
					viewHolder.setViewDefaults(new ViewDefaults(view, childIds));
					view.setTag(viewHolder);
				} else {		
					viewHolder = (ViewHolder) view.getTag();
					viewHolder.resetViewDefaults();
				}
				
				TextView chainAddressText = (TextView) viewHolder.getView(R.id.chain_list_address_text);
				TextView chainDistanceText = (TextView) viewHolder.getView(R.id.chain_list_distance_text);
				LinearLayout chainDistanceButton = (LinearLayout) viewHolder.getView(R.id.chain_list_distance_button);
				
				// getView only passes positions above 0 here, so getItem returns a location rather
				// than the header's null.
				BasicLocationInfoV2 currentLocation = (BasicLocationInfoV2)getItem(position);
	
				chainAddressText.setText(currentLocation.address);
				// Measures the distance from the notifier's position to the location's
				// coordinates, then formats it with the user account.
				chainDistanceText.setText(NumberFormatter.formatDistance(
						locNotifier.getDistanceInMetersFrom(
						currentLocation.latitude.doubleValue(), 
						currentLocation.longitude.doubleValue()), 
						userAccount));
				// Marks the row the screen was opened for, using the text color and background.
				if (currentLocation.locationId.equals(locationId)) {	
					chainAddressText.setTextColor(context.getResources().getColor(R.color.melmetroBlue));
					view.setBackgroundColor(context.getResources().getColor(R.color.gray_250_250_250));
				}
				
				// The log record's position counts the header, so the first location logs 1, while
				// the click listeners get position - 1. The cast below requires the root of
				// chain_list_row to be a UserEventFrameLayout, and impressions are suppressed for
				// these rows.
				SKAPI.ClientLogRecord chainListRowLogRecord = new SKAPI.ClientLogRecord();
				chainListRowLogRecord.element = 136;
				chainListRowLogRecord.action = 4;
				chainListRowLogRecord.verticalListDataPos = position;
				chainListRowLogRecord.selectedLocationId = currentLocation.locationId;
				IUserEventView.OptionalSetupParams optionalSetupParams = 
						new IUserEventView.OptionalSetupParams();
				optionalSetupParams.suppressImpressions = true;
				((UserEventFrameLayout)view).setupEventLog(chainListRowLogRecord, userEventLogger,
						optionalSetupParams);
				
				// The row and the distance button get separate listeners; onClick tells them apart
				// by view id, and the index is zero-based within locations.
				view.setOnClickListener(new ChainListClickListener(
						chainListScreenRef, currentLocation, position - 1));
				
				chainDistanceButton.setOnClickListener(new ChainListClickListener(
						chainListScreenRef, currentLocation, position - 1));
				
				return view;
			}


			
			/**
			 * Static and holding only a weak reference, so a listener kept by a view does not pin
			 * the screen.
			 */
			private static class ChainListClickListener implements View.OnClickListener {

				private WeakReference<ChainListScreen> chainListScreenRef;
				private BasicLocationInfoV2 location;
				private int index;
				
				public ChainListClickListener(WeakReference<ChainListScreen> storesScreenRef,
						BasicLocationInfoV2 location, int index) {
					this.chainListScreenRef = storesScreenRef;
					this.location = location;
					this.index = index;
				}
				
				public void onClick(View view) {
					ChainListScreen chainListScreen = chainListScreenRef.get();
					if (chainListScreen != null) {
						// A row click opens store details, and a distance-button click logs the
						// tap and then opens the map; clicks on other ids, or after the screen is
						// gone, do nothing.
						if (view.getId() == R.id.chain_list_row) {
							chainListScreen.storeDetailsSelected(location);
						} else if (view.getId() == R.id.chain_list_distance_button) {
							chainListScreen.logChainDistanceTap(index, location.locationId);
							chainListScreen.locationMapSelected(location);
						}
				    }
				}
			}
			
}
