/*
 * Resolves the first two url path components, context and screen, into an activity class and a
 * screen class, then navigates the foreground activity there within execute. Each failure stops
 * with an error log and no navigation: no foreground activity, fewer than two path components, or
 * a screen name the translator does not know. The screen name is rewritten before lookup, so the
 * translator only ever sees the v2 name for offer details when the switch is on.
 */
package app.deeplink;

import android.app.Activity;
import android.util.Log;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.SKUrlTranslator;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.datastore.stores.SettingsDataStoreKt;

import config.RemoteConfig;

/**
 * Opens the screen named by the url path (/context/screen), switching offer details screens
 * to the v2 screen when the new product details are enabled.
 */
public class OfferDetailsScreenHandler extends UrlHandler {
    public static final String SCREEN_PATH = "screen";
    private final String logTag = OfferDetailsScreenHandler.class.getSimpleName();
    /**
     * Matched with contains, so any screen name holding this text, the v2 name included, is
     * redirected.
     */
    private final String OFFER_DETAILS_SCREEN = "offer_details_screen";
    private final String OFFER_DETAILS_SCREEN_V2 = "offer_details_screen_v2";

    private AppActivityManager activityManager;
    private UserAccount userAccount;
    private RemoteConfig remoteConfig;
    private MelmetroDataStore dataStore;

    public OfferDetailsScreenHandler(AppActivityManager activityManager,
                                     UserAccount userAccount,
                                     RemoteConfig remoteConfig,
                                     MelmetroDataStore dataStore) {
        this.activityManager = activityManager;
        this.userAccount = userAccount;
        // Synchronous: all work happens inside execute.
        this.isAsync = false;
        this.remoteConfig = remoteConfig;
        this.dataStore = dataStore;
    }

    @Override
    public UrlHandler clone() {
        OfferDetailsScreenHandler handler = new OfferDetailsScreenHandler(activityManager,
                userAccount, remoteConfig, dataStore);
        return handler;
    }

    @Override
    public void execute() {
        BaseActivity currentActivity = activityManager.getForegroundActivity();

        if (currentActivity == null) {
            Log.e(logTag, "Current activity not found");
        } else if (pathComponents.size() <= 1) {
            Log.e(logTag, "Need at least two path components (/context/screen).");
        } else {
            String context = pathComponents.get(0);
            String screen = pathComponents.get(1);
            // True if either source enables it. The data store is read synchronously on each
            // execute.
            boolean newPdpEnabledAndOpenNewPdp = SettingsDataStoreKt.newProductDetailsEnabledSync(dataStore) || remoteConfig.isOfferDetailsRefactorEnabled();
            if (newPdpEnabledAndOpenNewPdp) {
                if (screen.contains(OFFER_DETAILS_SCREEN)) {
                    // For example, "offer_details_screen" becomes "offer_details_screen_v2" before
                    // lookup; the context component is left unchanged.
                    screen = OFFER_DETAILS_SCREEN_V2;
                }
            }

            // The same params map goes to the translator and to the ScreenLink, so the target
            // screen receives the url parameters.
            final Class<? extends AppScreen> screenClass = SKUrlTranslator.getScreenForSKUrl(screen, params);
            if (screenClass == null) {
                Log.e(logTag, "No screen class for SKUrl: " + screen);
                return;
            }

            final Class<? extends BaseActivity> activityClass =
                    SKUrlTranslator.getActivityForSKUrl(context, screen, currentActivity.getClass());

            ScreenLink link = new ScreenLink(activityClass, screenClass, params);

            currentActivity.navigateTo(link);
        }
    }
}
