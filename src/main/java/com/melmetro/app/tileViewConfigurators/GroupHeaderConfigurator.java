/*
 * Builds the list row for a tile group header: a title plus an optional see-all button. getFeedRow
 * reuses or inflates the row, fills it through setupHeaderRow and registers the row for user-event
 * logging. Tapping the button logs an event and dispatches the tile's link. The URL dispatcher is
 * held through a weak reference, and the click handler also holds the event logger weakly, so a
 * handler does not keep either alive.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;

public class GroupHeaderConfigurator extends TileConfigurator {
	
	private WeakReference<URLDispatcher> dispatcherRef;
	
	public GroupHeaderConfigurator (
			Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator listViewCoordinator,
			URLDispatcher dispatcher) {
		
		super (context, userEventLogger, listViewCoordinator);
		
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}
	
	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPos, int dataPos0, int dataPos1, View v, ViewGroup vg) {
		ViewHolder viewHolder;
		if (v != null) {
			// A recycled row already carries the ViewHolder that was set when it was inflated
			// below.
			viewHolder = (ViewHolder) v.getTag();
		}
		else {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			v = inflater.inflate(R.layout.group_header_row, vg, false);
			viewHolder = new ViewHolder();
			// Caching the holder in the tag avoids repeated view lookups when the row is reused.
			viewHolder.populate(v);
			v.setTag(viewHolder);
		}
		
		this.setupHeaderRow(feedRow, dataPos0, viewHolder);
		
		// set up user event logging of header
		SKAPI.ClientLogRecord headerTileRecord = new SKAPI.ClientLogRecord();
		// The record is tied to dataPos0, the header tile's position in the data.
		headerTileRecord.action = 4;
		headerTileRecord.element = 110;
		headerTileRecord.verticalListDataPos = dataPos0;
		// The coordinator gets the row view and displayPos. The setup call that follows casts the
		// row, so the root of group_header_row must be a UserEventFrameLayout or a
		// ClassCastException follows.
		IUserEventView.OptionalSetupParams optParams = new IUserEventView.OptionalSetupParams();
		optParams.userEventCoordinator = this.listViewCoordinator;
		optParams.verticalListViewCell = v;
		optParams.verticalListDisplayPos = displayPos;
		((UserEventFrameLayout)v).setupEventLog(headerTileRecord, this.userEventLogger, optParams);
		
		return v;
	}
	
	private void setupHeaderRow(FeedAdapter.FeedRow feedRow, int dataPos, ViewHolder viewHolder) {
		
		// set the text on the title field
		TextView headerTextView = viewHolder.getTextView(R.id.group_header_title_field);
		headerTextView.setText(feedRow.firstTile.title);
		
		// configure and show or hide the see all button
		TextView seeAllButton = viewHolder.getTextView(R.id.group_header_see_all_field);
		
		// Initially we default to hide the see all button, unless we have both
		// the required buttonTitle and skLink
		boolean hideSeeAllButton = true;
		// Both fields are needed: a title with no link, or a link with no title, leaves the button
		// hidden.
		if (feedRow.firstTile.buttonTitle != null && feedRow.firstTile.skLink != null)
			hideSeeAllButton = false;
		
		// While the button is GONE it cannot be tapped, so a listener left from an earlier binding
		// of a recycled row never fires.
		if (hideSeeAllButton == true)
			seeAllButton.setVisibility(View.GONE);
		else {
			seeAllButton.setVisibility(View.VISIBLE);
    		seeAllButton.setText(feedRow.firstTile.buttonTitle);

    		// Create the onClick handler
    		SeeAllClick seeAllClick = new SeeAllClick(this.dispatcherRef, this.userEventLogger, dataPos, feedRow.firstTile.tileGroupType, feedRow.firstTile.skLink);
    		// A new handler is made on each binding, replacing the earlier one and capturing this
    		// row's position, group type and link.
    		seeAllButton.setOnClickListener(seeAllClick);
		}
	}
	/**
	 * Handles clicks on the see-all button. Because of the weak references, a tap made after the
	 * logger or dispatcher is gone skips that step without error.
	 */
	private static class SeeAllClick implements View.OnClickListener {
		
		private WeakReference<URLDispatcher> dispatcherRef;
		private WeakReference<UserEventLogger> userEventLoggerRef;
		private int dataPos;
		private Integer tileGroupType;
		private String sklink;
		
		public SeeAllClick (
				WeakReference<URLDispatcher> dispatcherRef,
				UserEventLogger eventLogger,
				int dataPos,
				Integer tileGroupType,
				String sklink) {
			
			this.dispatcherRef = dispatcherRef;
			this.userEventLoggerRef = new WeakReference<UserEventLogger>(eventLogger);
			this.dataPos = dataPos;
			this.tileGroupType = tileGroupType;
			this.sklink = sklink;
		}
		
		@Override
		public void onClick(View v) {
			
			// Log a user event
			UserEventLogger eventLogger = this.userEventLoggerRef.get();
			if (eventLogger != null) {
				SKAPI.ClientLogRecord event = new SKAPI.ClientLogRecord();
				event.element = 110;
				event.action = 4;
				event.verticalListDataPos = this.dataPos;
				event.tileGroupType = this.tileGroupType;
				eventLogger.detectedEvent(event);
			}
			
			// dispatch the sklink
			if (this.sklink != null && this.dispatcherRef.get() != null) {
				this.dispatcherRef.get().dispatchURL(this.sklink);
			}
		}
	}
}
