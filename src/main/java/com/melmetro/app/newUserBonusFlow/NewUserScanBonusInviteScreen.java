/*
 * Shows the invite step of the new user bonus flow, with its subtitle text read from the
 * controller's stored simulation response. Skip calls next(), which from the INVITE step ends the
 * flow with finish(true), showing the completion overlay and posting the completed event. Invite
 * pushes the contact picker onto this screen's own stack, passing a copy of the flow origin params
 * so the controller's map keeps its values.
 */
package com.melmetro.app.newUserBonusFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.contacts.ContactPickerScreen;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NewUserScanBonusInviteScreen extends AppScreen {

	private NewUserScanBonusFlowController newUserScanBonusFlowController;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {

		this.newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;
		
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(
				R.layout.new_user_scan_bonus_invite_screen, container, false);

		SKButton inviteButton = (SKButton) mainView
				.findViewById(R.id.invite_button);

		TextView sub = (TextView) mainView.findViewById(R.id.subtitle_text);
		// getInviteText returns null when the controller holds no simulation response.
		sub.setText(this.newUserScanBonusFlowController.getInviteText());

		ButtonClicks buttonClicks = new ButtonClicks(this,
				this.newUserScanBonusFlowController);
		SKButton skipButton = (SKButton) mainView.findViewById(R.id.skip_button);
		
		SKAPI.ClientLogRecord skipRecord = new SKAPI.ClientLogRecord();
		skipRecord.element = 32;
		skipRecord.action = 7;
		IUserEventView.OptionalSetupParams skipRecordParams = new IUserEventView.OptionalSetupParams();
		skipRecordParams.suppressImpressions = true;
		skipButton.setupEventLog(skipRecord, this.eventLogger, skipRecordParams);
		// Skip and invite share one listener, which switches on the clicked view's id.
		skipButton.setOnClickListener(buttonClicks);
		
		SKAPI.ClientLogRecord continueRecord = new SKAPI.ClientLogRecord();
		continueRecord.element = 29;
		continueRecord.action = 7;
		IUserEventView.OptionalSetupParams continueRecordParams = new IUserEventView.OptionalSetupParams();
		continueRecordParams.suppressImpressions = true;
		inviteButton.setupEventLog(continueRecord, this.eventLogger, continueRecordParams);
		inviteButton.setOnClickListener(buttonClicks);

		this.eventLogger.addScreenParams(params);

		return mainView;
	}

	private static class ButtonClicks implements View.OnClickListener {

		/**
		 * Held weakly so a pending listener does not keep the screen alive; if the screen has been
		 * collected, invite taps do nothing.
		 */
		private WeakReference<NewUserScanBonusInviteScreen> screenRef;
		private NewUserScanBonusFlowController newUserScanBonusFlowController;

		public ButtonClicks(NewUserScanBonusInviteScreen screen,
				NewUserScanBonusFlowController newUserScanBonusFlowController) {
			this.screenRef = new WeakReference<NewUserScanBonusInviteScreen>(
					screen);
			this.newUserScanBonusFlowController = newUserScanBonusFlowController;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.skip_button) {
				// Skipping still counts as completing the bonus, since next() from INVITE calls
				// finish(true).
				this.newUserScanBonusFlowController.next();
			} else if (v.getId() == R.id.invite_button && this.screenRef.get() != null) {
					// copyFlowOriginParams builds a new map, so the keys set below change only
					// this navigation.
					HashMap<String, String> params = this.newUserScanBonusFlowController.copyFlowOriginParams();
					params.put("origin_screen", String.valueOf(95));
					params.put("location_source", String.valueOf(37));
					// This uses the screen's own goToScreen rather than the controller, so the
					// flow's step stays INVITE while the picker is open.
					this.screenRef.get().goToScreen(ContactPickerScreen.class,
							params);

			}
		}
	}

}
