/*
 * Renders district rows in the feed, inflating a row once and reusing it through the ViewHolder in
 * its tag. On each bind it sets a row click that dispatches the tile's link when one exists. It
 * then attaches an event log record carrying the district id and list positions to the row view.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class DistrictTileConfigurator extends TileConfigurator {
	
	/**
	 * Held weakly and passed on to each click listener.
	 */
	private WeakReference<URLDispatcher> dispatcherRef;

	public DistrictTileConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator listViewCoordinator,
			URLDispatcher dispatcher) {
		super(context, userEventLogger, listViewCoordinator);
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int position,
			int verticalListDataPos, int extraDataPos, View viewToReuse, ViewGroup parent) {
		ViewHolder holder = null;
		View convertView = viewToReuse;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_feed_district, parent, false);
			holder = new ViewHolder();
			holder.populate(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		TileInfoV2 tile = row.firstTile;
		// A null link clears any listener left from the row's previous tile; an empty non-null
		// link still gets one.
		if (tile.skLink != null) {
			holder.getView().setOnClickListener(new SKLinkClick(this.dispatcherRef, tile.skLink));
		} else {
			holder.getView().setOnClickListener(null);
		}
		
		// Built fresh on each bind so a recycled row logs the current district and data position.
		SKAPI.ClientLogRecord impRecord = new SKAPI.ClientLogRecord();
		impRecord.element = 38;
		impRecord.action = 4;
		impRecord.districtId = tile.districtId;
		impRecord.verticalListDataPos = verticalListDataPos;
		
		IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
		optionalParams.userEventCoordinator = listViewCoordinator;
		optionalParams.verticalListViewCell = convertView;
		optionalParams.verticalListDisplayPos = position;
		((UserEventRelativeLayout)convertView).setupEventLog(impRecord, userEventLogger, optionalParams);

		return convertView;
	}
}
