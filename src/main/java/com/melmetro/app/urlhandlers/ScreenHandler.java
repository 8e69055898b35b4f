/*
 * Navigates to a screen named by the link path, where the first path component names a context and
 * the second names the screen. SKUrlTranslator maps the identifier and params to an AppScreen
 * class. It then picks the activity from the context, the identifier and the current activity's
 * class, and the params pass through to the screen. Nothing happens with no current activity,
 * fewer than two path components, or an identifier that maps to no screen.
 */
package com.melmetro.app.urlhandlers;

import android.util.Log;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKUrlTranslator;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLHandler;

public class ScreenHandler extends URLHandler {

	public static final String DISPATCHER_KEY = "screen";

	protected AppActivityManager appActivityManager;
	protected ClientFlagsManager clientFlagsManager;
    private UserAccount userAccount;

	public ScreenHandler(AppActivityManager appActivityManager, ClientFlagsManager clientFlagsManager,
                         UserAccount userAccount){
		this.appActivityManager  = appActivityManager;
		this.clientFlagsManager  = clientFlagsManager;
        this.userAccount = userAccount;
		isAsync = false;
	}

	@Override
	public URLHandler clone(){
		return new ScreenHandler(appActivityManager, clientFlagsManager, userAccount);
	}

	@Override
	public void execute() {
		BaseActivity currentActivity = appActivityManager.getCurrentActivity();

		if (null != currentActivity) {
			// A path such as /context/screen gives two components; one or none is logged as an
			// error.
			if (urlPathComponents.size() <= 1) {
				Log.e(ScreenHandler.class.getName(), "Need at least two path components (/context/screen).");
			} else {
				String contextName = urlPathComponents.get(0);
				String identifier = urlPathComponents.get(1);

				Class<? extends AppScreen> screenClazz = SKUrlTranslator.getScreenForSKUrl(identifier, params);
				// A null class means the identifier maps to no screen, and the link is then
				// dropped without a log.
				if (screenClazz != null) {
					Class<? extends BaseActivity> nextActivity =
							SKUrlTranslator.getActivityForSKUrl(contextName, identifier, currentActivity.getClass());
					PageIdentifierV2 pageIdV2 = new PageIdentifierV2(nextActivity, screenClazz, params);
					currentActivity.goToScreenForPageIdentifierV2(pageIdV2);
				}
			}
		}
	}
}
