/*
 * Multi-screen activity for the first-use flow, which opens on FirstUseV2DealsEducationScreen. It
 * listens for two notifications and finishes on a login success or when first-use screens are
 * finished. When it is destroyed, it unregisters itself and destroys the first-use controller.
 */
package com.melmetro.app.activities;

import com.melmetro.app.account.Authenticator;
import com.melmetro.app.contacts.ContactPickerScreen;
import com.melmetro.app.launch.FirstUseV2DealsEducationScreen;
import com.melmetro.app.onboarding.WalkinSimulationScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.webview.WebViewScreen;

import java.util.HashMap;

public class FirstUseActivity extends MultiScreenActivity implements INotificationObserver {
	
	@Override
	public Class<? extends AppScreen> getDefaultScreenClass() {
		return FirstUseV2DealsEducationScreen.class;
	}
	
	@Override
	protected void handleOnCreate() {
		super.handleOnCreate();
		
		// Registration must follow super.handleOnCreate, which is where screenGlobals gets
		// assigned.
		screenGlobals.notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS");
		screenGlobals.notificationCenter.addObserver(this, "firstUseScreensFinished");
	}

	@Override
	public void onBackPressed() {
		// Back returns to the second-to-last screen only when the top screen is one of these
		// three. For example, with the stack [education, walk-in], it goes to education. Any other
		// top screen finishes the activity, however deep the stack is.
		if(appScreens.size() > 1 && (getTopScreen().getClass().equals(WalkinSimulationScreen.class) || getTopScreen().getClass().equals(ContactPickerScreen.class) || getTopScreen().getClass().equals(WebViewScreen.class))) {
			AppScreen screen = appScreens.get(appScreens.size() - 2);
			goToScreenInCurrentActivity(screen.getPageIdentifierV2());
		} else {
			finish();
		}
	}

	@Override
	public void handleOnDestroy() {
		super.handleOnDestroy();
		
		screenGlobals.notificationCenter.removeObserver(this);
		// Runs on every destroy, including when the activity finished after a login.
		screenGlobals.firstUseController.destroy();
	}
	
	@Override
	public void onNotification(String notificationKey, HashMap<String, Object> arguments) {
		if(notificationKey.equals("AUTHENTICATOR_SUCCESS")) {
			Authenticator.AuthAction action = (Authenticator.AuthAction) arguments.get("AUTHENTICATOR_ACTION_KEY");
			// Auth actions other than LOGIN leave the activity open and its observers registered.
			if(action != null && action == Authenticator.AuthAction.LOGIN) {
				// Login successful
				screenGlobals.notificationCenter.removeObserver(this);
				finish();
			}
		} else if (notificationKey.equals("firstUseScreensFinished")) {
			screenGlobals.notificationCenter.removeObserver(this);
			finish();
		}
	}
}
