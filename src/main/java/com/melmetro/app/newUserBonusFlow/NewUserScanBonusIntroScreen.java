/*
 * Shows the flow's intro screen, whose two buttons drive the shared NewUserScanBonusFlowController
 * taken from ScreenGlobals in init. The later button ends the flow with finish(false), so no
 * completion overlay is shown, while scan now calls next(), which from the INTRO step opens the
 * scan screen. Each time the screen appears it resets the controller's step to INTRO so that
 * next() takes that branch.
 */
package com.melmetro.app.newUserBonusFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.Map;

public class NewUserScanBonusIntroScreen extends AppScreen {

	private NewUserScanBonusFlowController newUserScanBonusFlowController;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;

	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(
				R.layout.new_user_scan_bonus_intro_screen_v2, container, false);
		// One listener serves both buttons and tells them apart by view id.
		NewUserScanBonusIntroClicks clickListener = new NewUserScanBonusIntroClicks(
				this.newUserScanBonusFlowController);

		SKButton later = (SKButton) mainView.findViewById(R.id.later_button);
		SKAPI.ClientLogRecord laterRecord = new SKAPI.ClientLogRecord();
		laterRecord.element = 32;
		laterRecord.action = 7;
		IUserEventView.OptionalSetupParams laterRecordParams = new IUserEventView.OptionalSetupParams();
		laterRecordParams.suppressImpressions = true;
		later.setupEventLog(laterRecord, this.eventLogger, laterRecordParams);
		later.setOnClickListener(clickListener);

		SKButton scanNow = (SKButton) mainView.findViewById(R.id.scan_now_button);
		SKAPI.ClientLogRecord scanRecord = new SKAPI.ClientLogRecord();
		scanRecord.element = 29;
		scanRecord.action = 7;
		IUserEventView.OptionalSetupParams scanRecordParams = new IUserEventView.OptionalSetupParams();
		scanRecordParams.suppressImpressions = true;
		scanNow.setupEventLog(scanRecord, this.eventLogger, scanRecordParams);
		scanNow.setOnClickListener(clickListener);

		this.eventLogger.addScreenParams(params);

		return mainView;
	}

	@Override
	public void onScreenDidShow() {
		super.onScreenDidShow();
		// Setting INTRO here makes a later next() open the scan screen whatever step the
		// controller held before, and it also marks the flow active again if finish had cleared
		// the step.
		this.newUserScanBonusFlowController.setIntroStep();
	}

	/**
	 * Static, so it holds only the controller and no reference to the screen.
	 */
	private static class NewUserScanBonusIntroClicks implements
			View.OnClickListener {

		private NewUserScanBonusFlowController newUserScanBonusFlowController;

		public NewUserScanBonusIntroClicks(
				NewUserScanBonusFlowController newUserScanBonusFlowController) {
			this.newUserScanBonusFlowController = newUserScanBonusFlowController;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.later_button) {
				this.newUserScanBonusFlowController.finish(false);
			} else {
				this.newUserScanBonusFlowController.next();
			}
		}
	}
}
