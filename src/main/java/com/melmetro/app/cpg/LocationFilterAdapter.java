/*
 * Backs the location filter list. It copies and sorts the locations by distance from the user,
 * then appends a placeholder entry whose row shows only the unavailable-location text. Selection
 * state is read from a map owned by the dialog, so when the dialog edits that map and invalidates
 * the adapter, the rows redraw. Each row colours itself and its checkbox by that state and shows
 * the formatted distance.
 */
package com.melmetro.app.cpg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationDistanceComparator;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

/**
 * An adapter for LocationFilterDialog: rows with a checkbox, location name
 * and distance, sorted by distance, followed by one extra title row.
 *
 */
public class LocationFilterAdapter extends BaseAdapter {
	
	private Context context;
	private LocationNotifier locationNotifier;
	private ArrayList<BasicLocationInfoV2> locationList;
	/**
	 * This map is shared, not copied, and keyed by locationId. Every listed location needs a
	 * non-null entry because getView unboxes it.
	 */
	private HashMap<String, Boolean> locationStatusMap;
	private UserAccount userAccount;
	
	// position of the extra title row appended after the locations
	private int subTitleRowPosition = -1;

	public LocationFilterAdapter(Context context, LocationNotifier locationNotifier, UserAccount userAccount,
			ArrayList<BasicLocationInfoV2> locationList, HashMap<String, Boolean> locationStatusMap) {
		this.locationNotifier = locationNotifier;
		this.userAccount = userAccount;
		this.context = context;
		// The shallow copy lets sorting and the appended placeholder leave the caller's list
		// unchanged.
		this.locationList = (ArrayList<BasicLocationInfoV2>) locationList.clone();
		this.locationStatusMap = locationStatusMap;
		// sort by distance to user
		Collections.sort(this.locationList, new LocationDistanceComparator(locationNotifier));
		//add an dummy element to be title
		BasicLocationInfoV2 locationInfoForTitle = new BasicLocationInfoV2();
		this.locationList.add(locationInfoForTitle);
		// With three locations, the placeholder sits at index 3 and getCount returns 4.
		subTitleRowPosition = this.locationList.size()-1;
	}
	
	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled, so both branches below set every visibility; a reused view may have
		// been the other kind of row.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.location_filter_dialog_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(convertView);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		} 
		
		BasicLocationInfoV2 locationInfo = locationList.get(position);
		if (locationInfo != null) {
			View checkbox = viewHolder.getView(R.id.checkbox);
			View titleLayout = viewHolder.getView(R.id.title_layout);
			View unavailableTitleLayout = viewHolder.getView(R.id.location_unavailable_text);
			// The placeholder row has no name or coordinates, so it never reaches the distance
			// code.
			if (position == subTitleRowPosition) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				unavailableTitleLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				checkbox.setVisibility(View.GONE);
			}
			else {
				unavailableTitleLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				checkbox.setVisibility(View.VISIBLE);
				
				TextView titleView = viewHolder.getTextView(R.id.location_title);
				TextView distanceView = viewHolder.getTextView(R.id.location_distance);
				// colors reflect the selection state
				int backgroundColorResId;
				int titleColorResId;
				int distanceColorResId;
				
				boolean isSelected = locationStatusMap.get(locationInfo.locationId);
				if(isSelected){
					backgroundColorResId = R.color.transparent5_melmetroBlue; 
					titleColorResId = R.color.melmetroBlue;
					distanceColorResId = R.color.melmetroBlue;
				}
				else {
					backgroundColorResId = R.color.white;
					titleColorResId = R.color.gray_122_133_141;
					distanceColorResId = R.color.gray_199_199_205;
				}
				
				// checkbox selected state
				viewHolder.getView(R.id.checkbox).setSelected(isSelected);
				
				// set the distance and name text
				double distance = locationNotifier.getDistanceInMetersFrom(locationInfo.latitude.doubleValue(), locationInfo.longitude.doubleValue());
				String distanceText = NumberFormatter.formatDistance(distance, userAccount);
				viewHolder.getTextView(R.id.location_distance).setText(distanceText);
				titleView.setText(locationInfo.name);
				
				// set color
				convertView.setBackgroundColor(context.getResources().getColor(backgroundColorResId));
				titleView.setTextColor(context.getResources().getColor(titleColorResId));
				distanceView.setTextColor(context.getResources().getColor(distanceColorResId));
			}
		}
		return convertView;
	}
	
	/**
	 * The dialog uses this to ignore taps on the title row.
	 */
	public int getSubTitleRowPosition() {
		return subTitleRowPosition;
	}

}
