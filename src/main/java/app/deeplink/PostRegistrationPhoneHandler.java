/*
 * Sends a user who is not registered to the login picker screen, with a flag asking it to launch
 * phone verification after registration. Registered users stay where they are. The handler runs
 * synchronously and does nothing when no activity is in the foreground.
 */
package app.deeplink;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.url.UrlHandler;

import java.util.HashMap;
import java.util.Map;

public class PostRegistrationPhoneHandler extends UrlHandler {
    public static final String REGISTER_PATH = "register";

    private AppActivityManager activityManager;
    private UserAccount userAccount;

    public PostRegistrationPhoneHandler(AppActivityManager activityManager, UserAccount userAccount) {
        this.activityManager = activityManager;
        this.userAccount = userAccount;
        this.isAsync = false;
    }

    @Override
    public void detachWebView() {
        super.detachWebView();
    }

    @Override
    public void execute() {
        if (!userAccount.isRegistered()) {
            Map<String, String> extraData = new HashMap<>();
            // The flag is stored as the string "true" because the screen link carries a
            // String-to-String map.
            extraData.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
            ScreenLink phoneVerificationScreen = new ScreenLink(LoginRegistrationActivity.class, LoginPickerScreen.class, extraData);
            // Navigate only when an activity is in the foreground.
            if (activityManager.getForegroundActivity() != null) {
                // Navigation goes through the activity manager's foreground activity rather than
                // an activity held by the handler.
                activityManager.getForegroundActivity().navigateTo(phoneVerificationScreen);
            }
        }
    }
}
