/*
 * Handles an auth_code_login link by sending the foreground activity to the sign-in screen of the
 * login registration activity, with the link's auth code as that screen's only parameter. Before
 * navigating, it cancels any outstanding user info request on the account data source and records
 * a pending reason. With no foreground activity, it unregisters from its router and does nothing
 * else.
 */
package app.deeplink;

import android.text.TextUtils;

import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.MoburstLoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.launch.MoburstSignInScreen;
import com.melmetro.app.url.UrlHandler;

import java.util.HashMap;
import java.util.Map;

public class AuthCodeLoginAction extends UrlHandler {

    public static final String AUTH_CODE_LOGIN_NAME = "auth_code_login";

    public static final String AUTH_CODE_KEY = "auth_code";

    // non-null, immutable
    public AppActivityManager activityManager;
    public UserAccountDataSource accountDataSource;

    /**
     * Constructor
     */
    public AuthCodeLoginAction(AppActivityManager activityManager, UserAccountDataSource accountDataSource) {
        super();
        this.activityManager = activityManager;
        this.accountDataSource = accountDataSource;
        this.isAsync = false;
    }

    @Override
    public void execute() {
        BaseActivity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        // Runs before navigation, so the sign-in screen starts with no user info request
        // outstanding on this data source.
        accountDataSource.cancelUserInfoRequest();

        accountDataSource.setPendingReason(7);

        String auth_code = params.get(AUTH_CODE_KEY);
        // A missing or empty auth code is passed on as a single space
        if (TextUtils.isEmpty(auth_code)) {
            auth_code = " ";
        }

        // A fresh map holds only the auth code, so no other link parameter is forwarded to the
        // screen.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put(AUTH_CODE_KEY, auth_code);

        activity.navigateTo(new ScreenLink(MoburstLoginRegistrationActivity.class, MoburstSignInScreen.class, mParams));
    }
}
