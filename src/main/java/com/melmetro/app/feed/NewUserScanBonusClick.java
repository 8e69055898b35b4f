/*
 * Click handler for a new-user scan bonus element: each tap logs a client event carrying the
 * element and list position this handler was built with, then starts the new-user scan bonus flow
 * for the logger's current screen.
 */
package com.melmetro.app.feed;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;

public class NewUserScanBonusClick implements View.OnClickListener {
	
	private NewUserScanBonusFlowController newUserScanBonusFlowController;
	private UserEventLogger eventLogger;
	private Integer element;
	private Integer verticalListDataPos;
	
	public NewUserScanBonusClick(NewUserScanBonusFlowController newUserScanBonusFlowController, UserEventLogger eventLogger, Integer element, Integer verticalListDataPos) {
		this.newUserScanBonusFlowController = newUserScanBonusFlowController;
		this.eventLogger = eventLogger;
		this.element = element;
		this.verticalListDataPos = verticalListDataPos;
	}

	@Override
	public void onClick(View v) {
		SKAPI.ClientLogRecord clr = new SKAPI.ClientLogRecord();
		clr.element = this.element;
		clr.verticalListDataPos = this.verticalListDataPos;
		// 4 is the tap action
		clr.action = 4;
		// The tap is logged before startFlow, through the same logger whose screenEnum is then
		// passed to the flow; the second startFlow argument is always null here.
		eventLogger.detectedEvent(clr);
		this.newUserScanBonusFlowController.startFlow(eventLogger.screenEnum, null);
	}
}
