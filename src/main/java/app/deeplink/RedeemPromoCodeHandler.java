/*
 * Opens the promo code overlay over the foreground activity for logged-in users, and otherwise
 * navigates to the login picker screen. For the overlay it builds a ScreenLogger wired to the
 * tracking url manager and a fresh PageConstraintTracker, creates the overlay with that logger,
 * and then registers the overlay as the logger's callback. As a result, the logger and the overlay
 * refer to each other before show is called. With no foreground activity, nothing happens.
 */
package app.deeplink;

import android.view.WindowManager;

import com.google.common.base.Preconditions;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.logging.PageConstraintTracker;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.tracking.TrackingUrlManager;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.NotificationCenter;

import app.overlay2.RedeemPromoCodeOverlay;
import app.overlay6.OverlaysManager;

/**
 * SKUrlHandler for opening the Redeem Promo Code overlay, or the login screen
 * when the user is not logged in.
 */
public class RedeemPromoCodeHandler extends UrlHandler {

    public final static String REDEEM_PROMO_CODE_PATH = "redeem_promo_code";

    private final AppActivityManager activityManager;
    private final UserAccountDataSource userAccountDataSource;
    private final OverlaysManager overlaysManager;
    private final EventLogger logger;
    private final DeviceInfo deviceInfo;
    private final UserAccount userAccount;
    private final TrackingUrlManager trackingUrlManager;
    private final AppPreferences appPrefs;
    private final NotificationCenter notificationCenter;

    public RedeemPromoCodeHandler(AppActivityManager appActivityManager,
                           UserAccountDataSource userAccountDataSource,
                           OverlaysManager overlaysManager,
                           EventLogger logger,
                           DeviceInfo deviceInfo,
                           UserAccount userAccount,
                           TrackingUrlManager trackingUrlManager,
                           AppPreferences appPrefs,
                           NotificationCenter notificationCenter) {
        // Every dependency except appPrefs and notificationCenter is checked. A null one throws
        // NullPointerException at construction rather than later in execute.
        Preconditions.checkNotNull(appActivityManager, "appActivityManager should not be null.");
        Preconditions.checkNotNull(userAccountDataSource, "userAccountDataSource should not be null.");
        Preconditions.checkNotNull(overlaysManager, "overlaysManager should not be null.");
        Preconditions.checkNotNull(logger, "logger should not be null.");
        Preconditions.checkNotNull(deviceInfo, "deviceInfo should not be null.");
        Preconditions.checkNotNull(userAccount, "userAccount should not be null.");
        Preconditions.checkNotNull(trackingUrlManager, "trackingUrlManager should not be null.");
        this.activityManager = appActivityManager;
        this.userAccountDataSource = userAccountDataSource;
        this.overlaysManager = overlaysManager;
        this.logger = logger;
        this.deviceInfo = deviceInfo;
        this.userAccount = userAccount;
        this.trackingUrlManager = trackingUrlManager;
        this.appPrefs = appPrefs;
        this.notificationCenter = notificationCenter;
    }

    @Override
    public void execute() {
        BaseActivity foreground = activityManager.getForegroundActivity();
        if (foreground == null) {
            // There is no activity to attach the overlay to or navigate from, so nothing is shown.
            return;
        }

        if (userAccountDataSource.isLoggedInCheck()) {
            // Each execute builds a new logger, so logging state is not shared between runs; 27 is
            // passed to ScreenLogger as is.
            ScreenLogger screenLogger = new ScreenLogger(logger, deviceInfo, userAccount, 27);
            screenLogger.setTrackingUrlManager(trackingUrlManager);
            screenLogger.setCoordinator(new PageConstraintTracker());
            RedeemPromoCodeOverlay redeemPromoCodeOverlay = new RedeemPromoCodeOverlay(foreground, overlaysManager, screenLogger, userAccountDataSource, appPrefs, notificationCenter);
            // This link is set only after construction because the overlay needs the logger in its
            // constructor; the logger cannot be given the overlay until the overlay exists.
            screenLogger.setCallback(redeemPromoCodeOverlay);
            // Fails fast with NullPointerException when the overlay has no window, since the next
            // line sets the soft input mode on that window.
            Preconditions.checkNotNull(redeemPromoCodeOverlay.getWindow(), "RedeemPromoCodeOverlay must have a window");
            // Asks for the soft keyboard to be visible when the overlay takes focus, so the user
            // can type the code at once.
            redeemPromoCodeOverlay.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            redeemPromoCodeOverlay.show();
        } else {
            // With null extra data, the login screen opens with no parameters.
            foreground.navigateTo(new ScreenLink(LoginRegistrationActivity.class, LoginPickerScreen.class, null));
        }
    }
}
