/*
 * Starts phone verification and, on the completion notification, evaluates the url's callback with
 * the current user id. The observer is added before verification starts. It is removed after the
 * first notification of any kind, or when the handler unregisters from the router.
 */
package app.deeplink;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationRouter;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class VerifyPhoneHandler extends UrlHandler implements INotificationObserver {
    public static final String VERIFY_PATH = "verify";
    public static final String CALLBACK_PARAM = "callback";

    private AppActivityManager activityManager;
    private UserAccount userAccount;
    private NotificationCenter notificationCenter;
    private PhoneVerificationRouter phoneVerificationController;

    public VerifyPhoneHandler(AppActivityManager activityManager, UserAccount userAccount, NotificationCenter notificationCenter, PhoneVerificationRouter phoneVerificationController) {
        this.phoneVerificationController = phoneVerificationController;
        this.notificationCenter = notificationCenter;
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
        // Added before starting, so a completion posted during startVerificationIfNeeded is still
        // caught.
        this.notificationCenter.addSyncObserver(this, "VerifyPhoneCompleteEvent");
        // null is passed as the argument as is.
        this.phoneVerificationController.startVerificationIfNeeded(null);
    }

    @Override
    public void unregisterFromRouter() {
        super.unregisterFromRouter();
        this.notificationCenter.removeObserver(this);
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        if (eventName.equals("VerifyPhoneCompleteEvent")) {
            // Uses evaluateCallback, not invokeCallback, with the user id read when the
            // notification arrives.
            this.evaluateCallback(CALLBACK_PARAM, userAccount.getUserId());
        }

        // Removed after any notification, matching or not, so the handler responds at most once.
        this.notificationCenter.removeObserver(this);
    }
}
