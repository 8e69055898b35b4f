/*
 * Builds and binds the feed row for the new-user scan bonus tile. getFeedRow inflates the layout
 * once and sizes it from a 320 by 160 base through the frame configurator. On every bind it then
 * registers the row with the header timer controller, attaches a user-event log record and sets a
 * NewUserScanBonusClick that carries the flow controller. The same element code 111 and the same
 * data position go to both the log record and the click handler, so logging and the click stay
 * keyed to the same row.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.feed.NewUserScanBonusClick;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusHeaderTimerController;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventRelativeLayout;

public class NewUserScanBonusTileConfigurator extends TileConfigurator {
	/**
	 * Base width and height handed to the frame configurator when a row is first inflated, so
	 * every tile starts from the same 320 by 160 size.
	 */
	public static final int NEW_USER_SCAN_BONUS_TILE_1X_WIDTH = 320;
	public static final int NEW_USER_SCAN_BONUS_TILE_1X_HEIGHT = 160;
	private FrameConfigurator frameConfigurator;
	private NewUserScanBonusFlowController newUserScanBonusFlowController; 
	private NewUserScanBonusHeaderTimerController newUserScanBonusHeaderTimerController;
	public NewUserScanBonusTileConfigurator(Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator listViewCoordinator,
			FrameConfigurator frameConfigurator,
			NewUserScanBonusFlowController newUserScanBonusFlowController,
			NewUserScanBonusHeaderTimerController newUserScanBonusHeaderTimerController) {
		super(context, userEventLogger, listViewCoordinator);
		
		this.frameConfigurator = frameConfigurator;
		this.newUserScanBonusFlowController = newUserScanBonusFlowController;
		this.newUserScanBonusHeaderTimerController = newUserScanBonusHeaderTimerController;
		// Runs after all three fields are assigned, so any check it makes sees them already set.
		validatePrimaryProperties();
	}

	@Override
    protected Object[] getPrimaryProperties() {
        // Returns the two collaborators that getFeedRow relies on for sizing the row and for
        // handling its click.
        return new Object[] { frameConfigurator, newUserScanBonusFlowController  };
    }

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int rowDisplayPosition,
			int firstDataPosition, int secondDataPosition,
			View rowView, ViewGroup parent) {
		// Sizing happens only on inflation, so a recycled rowView keeps the layout params it got
		// when it was first created.
		if(rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.new_user_scan_bonus_tile, parent, false);
			frameConfigurator.setLayoutParamsWithEqualDimensionScaling(rowView,
					NEW_USER_SCAN_BONUS_TILE_1X_WIDTH,
					NEW_USER_SCAN_BONUS_TILE_1X_HEIGHT);
		}
		//register the view with the header timer controller
		newUserScanBonusHeaderTimerController.registerView(rowView);
		
		//setup event logging and click handling
		SKAPI.ClientLogRecord userEvent = new SKAPI.ClientLogRecord();
        userEvent.element = 111;
        userEvent.verticalListDataPos = firstDataPosition;
        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        optionalParams.userEventCoordinator = this.listViewCoordinator;
        optionalParams.verticalListDisplayPos = rowDisplayPosition;
        // The cast below requires the layout root to be a UserEventRelativeLayout, and it assumes
        // a recycled rowView came from this same layout; any other view type throws
        // ClassCastException.
        optionalParams.verticalListViewCell = rowView;
        ((UserEventRelativeLayout) rowView).setupEventLog(userEvent, this.userEventLogger, optionalParams);
        
        // Takes the same element code and data position as the log record above, so the click
        // event matches the row that was logged.
        NewUserScanBonusClick newUserScanBonusClick = new NewUserScanBonusClick(newUserScanBonusFlowController, this.userEventLogger, 111, firstDataPosition);
        rowView.setOnClickListener(newUserScanBonusClick);
		
		return rowView;
	}
}
