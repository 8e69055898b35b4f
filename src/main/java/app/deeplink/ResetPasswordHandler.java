/*
 * Opens the reset password screen with the user_id and code from the url. The screen is hosted in
 * DetailsActivity when the new profile screens flag is on and in LoginRegistrationActivity
 * otherwise. Before navigating, it cancels the user info request and sets a pending reason on the
 * account data source. With no foreground activity, it only unregisters from the router.
 */
package app.deeplink;

import com.melmetro.app.account.ResetPasswordScreen;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.FeatureFlagHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A URL handler to navigate the user to the Reset Password screen.
 */
public class ResetPasswordHandler extends UrlHandler {

    // The host path of the handler. eg: reset_password
    public static final String RESET_PASSWORD_PATH = "reset_password";

    public static final String CODE_PARAM = "code";

    public static final String USER_ID_PARAM = "user_id";

    private AppActivityManager activityManager;

    private UserAccountDataSource userAccountDataSource;

    public ResetPasswordHandler(AppActivityManager activityManager,
                                UserAccountDataSource userAccountDataSource) {
        this.activityManager = activityManager;
        this.userAccountDataSource = userAccountDataSource;
        this.isAsync = false;
    }

    @Override
    public void execute() {
        BaseActivity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        // Both data source calls run before navigation; 7 is passed as the pending reason as is.
        userAccountDataSource.cancelUserInfoRequest();
        userAccountDataSource.setPendingReason(7);

        Map<String, String> extraData = new HashMap<>();
        // A missing param puts a null value under its key, so the screen receives both keys either
        // way.
        extraData.put(USER_ID_PARAM, params.get(USER_ID_PARAM));
        extraData.put(CODE_PARAM, params.get(CODE_PARAM));
        ScreenLink resetPasswordScreen;
        // Only the hosting activity differs between the branches; the screen class and extra data
        // are the same.
        if (FeatureFlagHelper.isNewProfileScreensEnabled()) {
            resetPasswordScreen = new ScreenLink(DetailsActivity.class, ResetPasswordScreen.class, extraData);
        } else {
            resetPasswordScreen = new ScreenLink(LoginRegistrationActivity.class, ResetPasswordScreen.class, extraData);
        }
        activityManager.getForegroundActivity().navigateTo(resetPasswordScreen);
    }
}
