/*
 * Shows the last screen of the new-user scan bonus flow. It has two versions of its title and body
 * text, chosen by a screen parameter. init takes the flow controller from the screen globals and
 * reads the flag, so it must run before createScreen. createScreen fills the texts from controller
 * values and attaches one listener to two buttons, which move the flow on or open the stores. Each
 * button logs its clicks with impressions suppressed.
 */
package com.melmetro.app.newUserBonusFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.Map;

public class NewUserScanBonusCompleteScreen extends AppScreen {
	
	private NewUserScanBonusFlowController newUserScanBonusFlowController;
	
	private boolean showUnlockedKicksVersion;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;
		
		// Boolean.valueOf is true only for "true" in any case, and a missing key gives false.
		// remove also takes the entry out of the map that was passed in.
		showUnlockedKicksVersion = Boolean.valueOf(params.remove("show_unlocked_kicks_version"));
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.new_user_scan_bonus_complete_screen, container, false);
		
		TextView titleText = (TextView)mainView.findViewById(R.id.title_text);
		TextView mainText = (TextView)mainView.findViewById(R.id.main_text);
		
		String titleStr;
		String mainTextStr;
		
		if (showUnlockedKicksVersion) {
			titleStr = getString(R.string.new_user_scan_bonus_complete_screen_title_congratulations);
			// The unlocked version gets three format arguments: the kicks string, then the gift
			// card amount twice. The plain version gets the amount alone.
			mainTextStr = getString(R.string.new_user_scan_bonus_complete_screen_main_text_2,
					newUserScanBonusFlowController.getKicksString(),
					newUserScanBonusFlowController.getGiftCardAmount(),
					newUserScanBonusFlowController.getGiftCardAmount());
		} else {
			titleStr = getString(R.string.new_user_scan_bonus_complete_screen_title);
			mainTextStr = getString(R.string.new_user_scan_bonus_complete_screen_main_text,
					newUserScanBonusFlowController.getGiftCardAmount());
		}
		
		titleText.setText(titleStr);
		mainText.setText(mainTextStr);
		
		// One listener serves both buttons and tells them apart by view id.
		ButtonClicks buttonClicks = new ButtonClicks(newUserScanBonusFlowController);
		
		SKButton laterButton = (SKButton)mainView.findViewById(R.id.later_button);
		
		// Click log record for the later button; impressions are suppressed through the optional
		// params set up below.
		SKAPI.ClientLogRecord laterRecord = new SKAPI.ClientLogRecord();
		laterRecord.element = 32;
		laterRecord.action = 7;
		
		IUserEventView.OptionalSetupParams laterRecordParams = new IUserEventView.OptionalSetupParams();
		laterRecordParams.suppressImpressions = true;	

		laterButton.setupEventLog(laterRecord, eventLogger, laterRecordParams);
		
		laterButton.setOnClickListener(buttonClicks);
		
		SKButton findKicksButton = (SKButton)mainView.findViewById(R.id.find_kicks_button);
		
		// Same logging setup for the find-kicks button, with its own element number.
		SKAPI.ClientLogRecord findKicksRecord = new SKAPI.ClientLogRecord();
		findKicksRecord.element = 29;
		findKicksRecord.action = 7;
		
		IUserEventView.OptionalSetupParams findKicksParams = new IUserEventView.OptionalSetupParams();
		findKicksParams.suppressImpressions = true;
		
		findKicksButton.setupEventLog(findKicksRecord, eventLogger, findKicksParams);
		
		findKicksButton.setOnClickListener(buttonClicks);
		
		eventLogger.addScreenParams(params);
		
		return mainView;
	}
	
	/**
	 * The screen shows neither the app header nor a back control.
	 */
	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}
	
	@Override
	public boolean shouldHideBack() {
		return true;
	}
	
	/**
	 * Static, so it holds only the controller and no reference to the screen.
	 */
	private static class ButtonClicks implements View.OnClickListener {

		private NewUserScanBonusFlowController newUserScanBonusFlowController;
		
		public ButtonClicks(NewUserScanBonusFlowController controller) {
			newUserScanBonusFlowController = controller;
		}
		
		@Override
		public void onClick(View v) {
			// Clicks from views with any other id are ignored.
			if (v.getId() == R.id.later_button) {
				newUserScanBonusFlowController.next();
			} else if (v.getId() == R.id.find_kicks_button) {
				newUserScanBonusFlowController.goToStores();
			}
		}
		
	}
}
