/*
 * Renders the version-3 offline education tile, choosing its text lines and click behavior from
 * the current rewards, screen and scan data. getFeedRow inflates or reuses the row and shows a
 * see-reward button, making the whole tile clickable only when unused rewards exist. It then picks
 * the text for two lines and registers the row for user-event logging. A tap logs an event and
 * dispatches the URL of the redeemed-rewards details page.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventFrameLayout;

public class OfflineTileV3Configurator extends TileConfigurator {

	private RedeemedRewardsDatasource redeemedRewardsDatasource;
	private ScanDataSource scanDataSource;
	/**
	 * Set from the same constructor argument that is passed to the superclass.
	 */
	private Context context;
	private URLDispatcher urlDispatcher; 

	public OfflineTileV3Configurator (
			Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator listViewCoordinator,
			URLDispatcher urlDispatcher,
			RedeemedRewardsDatasource redeemedRewardsDatasource,
			ScanDataSource scanDataSource) {

		super(context, userEventLogger, listViewCoordinator);
		this.urlDispatcher = urlDispatcher;
		this.redeemedRewardsDatasource = redeemedRewardsDatasource;
		this.scanDataSource = scanDataSource;
		this.context = context;
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPos, int dataPos0, int dataPos1, View v, ViewGroup vg) {
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			v = inflater.inflate(R.layout.offline_education_tile_v3, vg, false);
		}

		// The whole tile becomes clickable only when there are unused rewards. The listener is
		// cleared in the else branch, so a recycled view does not keep an older listener.
		if (this.redeemedRewardsDatasource.getUnusedRewards(null).size() > 0) {
			v.findViewById(R.id.see_reward_button).setVisibility(View.VISIBLE);
			v.setOnClickListener(new OfflineSeeRewardsClick(this.userEventLogger, this.urlDispatcher, dataPos0));
		}
		else {
			v.findViewById(R.id.see_reward_button).setVisibility(View.GONE);
			v.setOnClickListener(null);
		}

		TextView line2 = (TextView)v.findViewById(R.id.offline_refresh_connection_text);
		// The second line uses the variant without the pull-to-refresh text when the logger's
		// screenEnum is 92, and the standard text otherwise. screenEnum must be non-null for
		// intValue to succeed.
		if (this.userEventLogger.screenEnum.intValue() == 92) {
			line2.setText(this.context.getString(R.string.offline_education_v3_tile_text_line_2_without_pull_to_refresh));
		} else {
			line2.setText(this.context.getString(R.string.offline_education_v3_tile_text_line_2));
		}
		
		TextView line3 = (TextView)v.findViewById(R.id.offline_walkin_scan_text);
		// The third line switches to a walk-in-only variant when the scan data source has no scan
		// infos.
		if (this.scanDataSource.hasScanInfos()) {
			line3.setText(this.context.getString(R.string.offline_education_v3_tile_text_line_3));
		} else {
			line3.setText(this.context.getString(R.string.offline_education_v3_tile_text_line_3_walkin_only));
		}
		
		// set up user event logging of the tile
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		// Unlike the other tiles, this record sets only the data position and leaves action and
		// element unset here.
		record.verticalListDataPos = dataPos0;
		// The setup call after these params casts the row, so the root of the v3 layout must be a
		// UserEventFrameLayout.
		IUserEventView.OptionalSetupParams optParams = new IUserEventView.OptionalSetupParams();
		optParams.userEventCoordinator = this.listViewCoordinator;
		optParams.verticalListViewCell = v;
		optParams.verticalListDisplayPos = displayPos;
		((UserEventFrameLayout)v).setupEventLog(record, this.userEventLogger, optParams);
		return v;
	}

	/**
	 * Holds the logger and dispatcher directly, so they stay reachable as long as the tile's view
	 * holds this listener.
	 */
	private static class OfflineSeeRewardsClick implements View.OnClickListener {
		private UserEventLogger eventLogger;
		private URLDispatcher urlDispatcher;
		private int dataPos;

		public OfflineSeeRewardsClick(UserEventLogger eventLogger, URLDispatcher urlDispatcher, int dataPos) {
			this.eventLogger = eventLogger;
			this.urlDispatcher = urlDispatcher;
			this.dataPos = dataPos;
		}

		@Override
		public void onClick(View v) {
			SKAPI.ClientLogRecord clickEvent = new SKAPI.ClientLogRecord();
			clickEvent.action = 4;
			clickEvent.element = 83;
			clickEvent.verticalListDataPos = this.dataPos;
			this.eventLogger.detectedEvent(clickEvent);

			// The URL comes from a page identifier for DetailsActivity showing
			// RedeemedRewardsScreen, with null as its third argument, and skUrl turns it into a
			// URL.
			PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, RedeemedRewardsScreen.class, null);
			this.urlDispatcher.dispatchURL(pageId.skUrl());
		}

	}
}
