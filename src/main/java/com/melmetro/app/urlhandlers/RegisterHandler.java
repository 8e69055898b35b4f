/*
 * Sends an unregistered user to LoginPickerV3Screen in LoginRegistrationActivity, with
 * LaunchPhoneVerificationPostRegistration set to "true" in the screen params. A registered user,
 * or a moment with no current activity, causes no navigation. isAsync is false, and execute calls
 * neither finish nor any callback.
 */
package com.melmetro.app.urlhandlers;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.url.URLHandler;

import java.util.HashMap;
import java.util.Map;

public class RegisterHandler extends URLHandler {
    public static final String DISPATCHER_KEY = "register";

    private AppActivityManager appActivityManager;
    private UserAccount userAccount;

    public RegisterHandler(AppActivityManager appActivityManager, UserAccount userAccount){
        this.appActivityManager = appActivityManager;
        this.userAccount = userAccount;

        isAsync = false;
    }


    @Override
    public void cancel() {
        // Adds nothing to the base cancel, since this handler holds no listener or activity.
        super.cancel();
    }

    @Override
    public void execute() {
        if (!userAccount.isRegistered()){

            Map<String,String> screenParams = new HashMap<String, String>();
            // String.valueOf(true) gives the text "true", because the screen params map holds
            // strings only.
            screenParams.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
            PageIdentifierV2 pageId = new PageIdentifierV2(LoginRegistrationActivity.class, LoginPickerV3Screen.class, screenParams);
            // Navigate only when there is a current activity.
            if (appActivityManager.getCurrentActivity() != null) {
                appActivityManager.getCurrentActivity().goToScreenForPageIdentifierV2(pageId);
            }
        }
    }
}
