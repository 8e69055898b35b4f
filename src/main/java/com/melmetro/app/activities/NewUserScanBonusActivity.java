/*
 * Hosts the new-user scan-bonus flow, taking the notification center and flow controller from
 * screenGlobals. It listens for authenticator success. A login during the flow shows a
 * not-eligible alert whose OK button ends the flow, and destroying the activity always ends it
 * with false. New intents that carry a page identifier replace the root screen. The screen class
 * is resolved from the identifier's key through ScreenInfo, then ScreenRegistry, then the key as a
 * class name.
 */
package com.melmetro.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

import app.screen.registry.ScreenRegistry;

public class NewUserScanBonusActivity extends MultiScreenActivity  implements INotificationObserver {
	private NewUserScanBonusFlowController newUserScanBonusFlowController;
	private NotificationCenter notificationCenter;
	@Override
	protected void handleOnCreate() {
		super.handleOnCreate();
		
		notificationCenter = screenGlobals.notificationCenter;
		newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;
		
		notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS");
	}
	
	@Override
	protected void handleOnDestroy() {
		super.handleOnDestroy();
		
		// The flow is ended with false on every destroy, whether or not the alert already ended
		// it.
		newUserScanBonusFlowController.finish(false);
		
		notificationCenter.removeObserver(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		PageIdentifierV2 pageId = intent.getParcelableExtra("page_identifier");
		// Intents without a page identifier leave the current root screen unchanged.
		if (pageId != null) {
			Class<? extends AppScreen> mainScreenClass = ScreenInfo.getInstance().classForKey(pageId.getScreenKey());
			// a screen that only ScreenRegistry holds goes by its key there, else by its class name, as createScreen reads it
			if (mainScreenClass == null) {
				mainScreenClass = ScreenRegistry.getInstance().getScreenClass(pageId.getScreenKey());
			}
			if (mainScreenClass == null) {
				try {
					mainScreenClass = (Class<? extends AppScreen>) Class.forName(pageId.getScreenKey());
				} catch (ClassNotFoundException e) {
					// If no lookup resolves the key, the error is logged and the current root
					// screen stays.
					Log.e(getClass().getName(), e.toString());
					return;
				}
			}
			setRootScreenForCurrentActivity(mainScreenClass, pageId.getParams());
		}
	}
	
	@Override
	public void onNotification(String event, HashMap<String, Object> arguments) {
		if(event.equals("AUTHENTICATOR_SUCCESS")) {
			Authenticator.AuthAction authAction = (Authenticator.AuthAction) arguments.get("AUTHENTICATOR_ACTION_KEY");
			// Only a LOGIN action triggers the alert; other authentication actions are ignored
			// here.
			if(authAction == Authenticator.AuthAction.LOGIN) {
				screenGlobals.alertFactory.showCustomAlert(this, null, getString(R.string.new_user_scan_bonus_error_message_not_eligible), false, 
						getString(R.string.common_alert_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								newUserScanBonusFlowController.finish(false);								
							}}, null,
						null, null, null);
			}
		}
	}
}
