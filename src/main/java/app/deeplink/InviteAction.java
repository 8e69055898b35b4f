/*
 * Sends an invite link to InvitePromoCodeScreen, passing through sign-in first when the user is
 * not logged in. execute keeps a weak reference to the foreground activity and calls
 * navigateAfterAuth. When sign-in is needed, navigateAfterAuth registers for AUTHENTICATOR_SUCCESS
 * and opens the login picker; that notification then reruns navigateAfterAuth against the same
 * remembered activity. The observer is removed after success or when the web view detaches.
 */
package app.deeplink;

import account.auth.AuthFlowController;

import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.FirstUseActivityV2;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.invite.InvitePromoCodeScreen;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InviteAction extends UrlHandler implements INotificationObserver {

    public static final String INVITE_NAME = "invite";
    public static final String VERSION_KEY = "version";

    // non-null, immutable
    public AppActivityManager activityManager;
    public UserAccountDataSource userAccount;
    public AuthFlowController authenticator;
    public NotificationCenter notificationCenter;

    // Temp info
    public WeakReference<BaseActivity> activityRef;

    /**
     * Constructor
     */
    public InviteAction(AppActivityManager activityManager, UserAccountDataSource userAccount, AuthFlowController authenticator, NotificationCenter notificationCenter) {
        this.activityManager = activityManager;
        this.userAccount = userAccount;
        this.authenticator = authenticator;
        this.notificationCenter = notificationCenter;
        this.isAsync = false;
    }


    //--------------------------------------------------------------------------
    // UrlHandler
    //--------------------------------------------------------------------------

    @Override
    public void detachWebView() {
        super.detachWebView();

        // Removes every registration of this handler, so an unfinished sign-in no longer triggers
        // navigation.
        this.notificationCenter.removeObserver(this);
    }


    @Override
    public UrlHandler clone() {
        // A clone shares the dependencies but has no remembered activity until its own execute
        // runs.
        return new InviteAction(this.activityManager, this.userAccount, this.authenticator, this.notificationCenter);
    }


    @Override
    public void execute() {
        // Held weakly, so a pending sign-in does not keep the activity alive. A null foreground
        // activity is stored too and makes navigateAfterAuth return at once.
        this.activityRef = new WeakReference<BaseActivity>(this.activityManager.getForegroundActivity());

        navigateAfterAuth();
    }


    //--------------------------------------------------------------------------
    // INotificationObserver
    //--------------------------------------------------------------------------

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> infoMap) {
        if (notificationName.equals("AUTHENTICATOR_SUCCESS")) {
            // If the account now reports logged in, this opens the promo code screen; the observer
            // is then removed so later successes are ignored.
            navigateAfterAuth();
            this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_SUCCESS");
        }
    }


    //--------------------------------------------------------------------------
    // Support Methods
    //--------------------------------------------------------------------------

    public final void navigateAfterAuth() {
        BaseActivity activity = this.activityRef.get();
        // The activity may have been collected while sign-in was showing, in which case the link
        // is dropped without navigating.
        if (activity == null) {
            return;
        }

        // If logged in, then go to the invite promo code screen
        if (this.userAccount.isLoggedInCheck()) {
            ScreenLink link = null;
            // From first use, the promo code screen is hosted in DetailsActivity; from any other
            // activity it opens in HomeActivity. All link parameters go to the screen.
            if (!(activity instanceof FirstUseActivityV2)) {
                link = new ScreenLink(HomeActivity.class, InvitePromoCodeScreen.class, this.params);
            }
            else {
                link = new ScreenLink(DetailsActivity.class, InvitePromoCodeScreen.class, this.params);
            }
            activity.navigateTo(link);
        }
        // Otherwise, sign in flow is needed
        else {
            // Listen for success
            this.notificationCenter.addSyncObserver(this, "AUTHENTICATOR_SUCCESS");
            // The sync observer is registered just above, before the login picker opens, so a
            // later success re-enters navigateAfterAuth.
            activity.navigateTo(new ScreenLink(LoginRegistrationActivity.class, LoginPickerScreen.class, null));
        }
    }
}
