/*
 * Renders the offline education tile, picks its message, sets up user-event logging and wires a
 * rewards button to the redeemed-rewards screen. getFeedRow chooses the walk-in or default message
 * from the first tile's type, shrinks the font for long text and attaches a click handler. The
 * handler calls back into handleOfflineRewardsEducationClick through a weak reference, and the app
 * screen is also held weakly.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;

public class OfflineTileConfigurator extends TileConfigurator {

	/**
	 * The size passed to setTextSize, which reads it as scaled pixels, when the message is longer
	 * than the length threshold.
	 */
	private static final int EXPLANATION_TEXT_FONT_SIZE_SMALL = 14;
	private static final int EXPLANATION_TEXT_LENGTH_THRESHOLD = 110;

	private WeakReference<AppScreen> appScreenRef;

	public OfflineTileConfigurator (
			Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator listViewCoordinator,
			AppScreen appScreen) {

		super(context, userEventLogger, listViewCoordinator);

		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPos, int dataPos0, int dataPos1, View v, ViewGroup vg) {
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			v = inflater.inflate(R.layout.offline_education_tile_v2, vg, false);
		}

		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();

		// autoconfigure the text of the message

		// Unfortunately some design flexibility is lost here due to having to know
		// the maximum number of characters supported by the message view
		
		TextView message = (TextView) v.findViewById(R.id.offline_message);
		// A missing first tile falls through to the default message; the same branch also picks
		// the element value logged for this tile.
		if (feedRow.firstTile != null && feedRow.firstTile.type.intValue() == 1004) {
			message.setText(this.context.getResources().getString(R.string.offline_education_v2_tile_walkin_message));
			record.element = 48;
		}
		else {
			message.setText(this.context.getResources().getString(R.string.offline_education_v2_tile_default_message));
			record.element = 82;
		}

		// If the message is long, set a smaller font size
		if (message.getText().length() > EXPLANATION_TEXT_LENGTH_THRESHOLD) {
			// For example, a 120-character message exceeds the threshold of 110 and gets size 14,
			// while a message of exactly 110 characters keeps the layout's size.
			message.setTextSize(EXPLANATION_TEXT_FONT_SIZE_SMALL);
		}

		// set up user event logging of the tile
		record.verticalListDataPos = dataPos0;
		// The coordinator gets the row view and displayPos. The setup call that follows casts the
		// row, so the layout's root must be a UserEventFrameLayout.
		IUserEventView.OptionalSetupParams optParams = new IUserEventView.OptionalSetupParams();
		optParams.userEventCoordinator = this.listViewCoordinator;
		optParams.verticalListViewCell = v;
		optParams.verticalListDisplayPos = displayPos;
		((UserEventFrameLayout)v).setupEventLog(record, this.userEventLogger, optParams);

		Button rewardsSectionButton = (Button) v.findViewById(R.id.rewards_section_button);
		// A new handler on each binding replaces any handler from a recycled view and captures
		// this row's data position.
		rewardsSectionButton.setOnClickListener(new OfflineRewardsEducationClick(this, dataPos0));
		return v;
	}

	private void handleOfflineRewardsEducationClick(int dataPos) {
		SKAPI.ClientLogRecord clickEvent = new SKAPI.ClientLogRecord();
		clickEvent.action = 4;
		clickEvent.element = 83;
		clickEvent.verticalListDataPos = dataPos;
		// The click is logged with the row's data position before navigating.
		this.userEventLogger.detectedEvent(clickEvent);
		this.appScreenRef.get().goToScreen(RedeemedRewardsScreen.class, null);
	}
	
	/**
	 * Holds the configurator weakly, so a tap made after it has been collected does nothing.
	 */
	private static class OfflineRewardsEducationClick implements View.OnClickListener {

		private WeakReference<OfflineTileConfigurator> configuratorRef;
		private int dataPos;
		public OfflineRewardsEducationClick(OfflineTileConfigurator configurator, int dataPos) {
			this.configuratorRef = new WeakReference<OfflineTileConfigurator>(configurator);
			this.dataPos = dataPos;
		}
		@Override
		public void onClick(View v) {
			OfflineTileConfigurator configurator = this.configuratorRef.get();
			if (configurator != null) {
				configurator.handleOfflineRewardsEducationClick(this.dataPos);
			}
		}

	}
}
