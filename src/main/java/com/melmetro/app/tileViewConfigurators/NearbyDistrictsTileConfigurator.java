/*
 * Binds the nearby-districts row of the home feed. It inflates or reuses the row, makes the whole
 * row dispatch the first tile's skLink on click when one exists, and attaches click logging to the
 * row root.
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

public class NearbyDistrictsTileConfigurator extends TileConfigurator {

	/**
	 * Weak, so the row's click listener does not keep the dispatcher reachable.
	 */
	private WeakReference<URLDispatcher> dispatcherRef;
	
	public NearbyDistrictsTileConfigurator(Context context, UserEventLogger userEventLogger, UserEventListViewCoordinator listViewCoordinator, URLDispatcher dispatcher) {
		super(context, userEventLogger, listViewCoordinator);
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}

	@Override	
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int position, int dataPosition, int rowType, View rowView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A reused row must carry the ViewHolder made from this same layout, because the tag is
		// cast back without a check.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.home_feed_nearby_districts, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)rowView.getTag();
		}
		
		TileInfoV2 tile = feedRow.firstTile;
		// The listener is cleared when there is no link, so a recycled row cannot keep dispatching
		// the previous row's link.
		if (tile.skLink != null) {
			viewHolder.getView().setOnClickListener(new SKLinkClick(dispatcherRef, tile.skLink));
		} else {
			viewHolder.getView().setOnClickListener(null);
		}
		
		// Setup the click logging info of the row
		SKAPI.ClientLogRecord clickDataRow = new SKAPI.ClientLogRecord();
		// The click record uses element 61 and action 4, with the row's data and display
		// positions. The layout root must be a UserEventRelativeLayout for the cast that attaches
		// it.
		clickDataRow.element = 61;
		clickDataRow.action = 4;
		clickDataRow.verticalListDataPos = dataPosition;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.userEventCoordinator = listViewCoordinator;
		optionalSetupParams.verticalListViewCell = rowView;
		optionalSetupParams.verticalListDisplayPos = position;
		((UserEventRelativeLayout)rowView).setupEventLog(clickDataRow, userEventLogger, optionalSetupParams);
		
		return rowView;
	}
}
