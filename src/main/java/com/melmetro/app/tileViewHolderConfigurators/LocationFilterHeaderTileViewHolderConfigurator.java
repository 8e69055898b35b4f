/*
 * Builds the header text and button state for a location filter tile, using a full location list
 * and a map of which locations are selected. The owner injects the list, the status map and a
 * click listener through the setters before binding. bindViewHolder then makes the tile span the
 * full row, attaches the listener, and calls updateButton and updateText. updateText collects the
 * selected locations and formats one of three string resources depending on how many there are. It
 * then bolds the location names inside the formatted text.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class LocationFilterHeaderTileViewHolderConfigurator extends TileViewHolderConfigurator {

	private View.OnClickListener onClickListener;
	private ArrayList<BasicLocationInfoV2> locationList = new ArrayList<BasicLocationInfoV2>();
	/**
	 * Keyed by locationId. A location counts as selected only when its entry is Boolean.TRUE, so
	 * missing, null and false entries are all skipped.
	 */
	private HashMap<String, Boolean> locationStatusMap = new HashMap<String, Boolean>();

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setLocationList(ArrayList<BasicLocationInfoV2> list) {
		this.locationList = list;
	}

	public void setLocationStatusMap(HashMap<String, Boolean> map) {
		this.locationStatusMap = map;
	}

	public void updateText(TextView textView) {
		Context context = textView.getContext();
		String title;
		// Selected locations keep the order they have in locationList, so "first" below means the
		// first selected entry in that list.
		ArrayList<BasicLocationInfoV2> filteredLocationList = new ArrayList<BasicLocationInfoV2>();
		for (BasicLocationInfoV2 location : locationList) {
			Boolean filterLocation = locationStatusMap.get(location.locationId);
			if (filterLocation != null && filterLocation) {
				filteredLocationList.add(location);
			}
		}
		int numLocationsVisited = filteredLocationList.size();
		if (numLocationsVisited == 0) {
			// With no selected locations the title is null and the text view is cleared further
			// down.
			title = null;
		}
		else if (numLocationsVisited == 1) {
			BasicLocationInfoV2 location = filteredLocationList.get(0);
			title = context.getString(R.string.cpg_chain_filter_header_title_one_location, location.name);
		}
		else if (numLocationsVisited == 2) {
			BasicLocationInfoV2 location1 = filteredLocationList.get(0);
			BasicLocationInfoV2 location2 = filteredLocationList.get(1);
			title = context.getString(R.string.cpg_chain_filter_header_title_two_locations, location1.name, location2.name);
		}
		else {
			BasicLocationInfoV2 location = filteredLocationList.get(0);
			// For three or more, only the first name appears, plus the count of the others; for
			// example 4 selected gives the first name and 3.
			title = context.getString(R.string.cpg_chain_filter_header_title_many_locations, location.name, numLocationsVisited - 1);
		}
		if (title != null) {
			// show the location names inside the title in bold
			SpannableStringBuilder sb = new SpannableStringBuilder(title);
			String locationName = filteredLocationList.get(0).name;
			// Only the first occurrence of each name in the formatted title is bolded. In the
			// many-locations case only the first name is in the title, so only that one is bolded.
			int start = title.indexOf(locationName);
			sb.setSpan(new StyleSpan(Typeface.BOLD), start, start + locationName.length(), 0);
			if (numLocationsVisited == 2) {
				locationName = filteredLocationList.get(1).name;
				start = title.indexOf(locationName);
				sb.setSpan(new StyleSpan(Typeface.BOLD), start, start + locationName.length(), 0);
			}
			textView.setText(sb);
		}
		else {
			textView.setText(null);
		}
	}

	public void updateButton(View view) {
		// The button depends on the size of the full location list, not the selected subset: it is
		// hidden when there are zero or one locations.
		if (locationList.size() <= 1) {
			view.setVisibility(View.GONE);
		}
		else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.location_filter_header_tile;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileV2) {
		setFullSpan(viewHolder);
		viewHolder.itemView.setOnClickListener(onClickListener);
		updateButton(viewHolder.findView(R.id.location_filter_header_button));
		updateText(viewHolder.findTextView(R.id.location_filter_header_title));
	}
}
