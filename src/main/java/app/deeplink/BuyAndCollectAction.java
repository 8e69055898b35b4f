/*
 * Routes a launch_buy_and_collect link by mapping its mode parameter to an internal name; only the
 * two direct modes lead into the screens hosted by BncActivity. A parsed loyalty program id picks
 * the enrollment screen directly. Without an id, a LoyaltyProgramPrompt is shown and its button
 * callback picks the screen. The pending prompt is the only state carried between execute and the
 * callbacks; it is cleared on cancel and on a button tap, and dismissed when the web view
 * detaches.
 */
package app.deeplink;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.BncActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.buyandcollect.BuyAndCollectEnrollScreen;
import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.UrlHandler;

import app.dialog.LoyaltyProgramPrompt;
import app.dialog.LoyaltyPromptCallback;

/**
 * Overview
 *
 * The BuyAndCollectAction represents the following URL:
 *
 * Format: sk://launch_buy_and_collect?mode=<mode_enum>&loyalty_program_id=<loyalty_program_id>
 *
 * mode values: Promo, PromoDirect, Details, DetailsDirect. Anything else counts as settings.
 *
 * Only the direct modes open the buy and collect flow, either for the given loyalty program
 * or through a prompt; the others open the card linking screen.
 */
public class BuyAndCollectAction extends UrlHandler implements LoyaltyPromptCallback {

    public static final String BUY_AND_COLLECT_NAME = "launch_buy_and_collect";
    public static final String MODE_KEY = "mode";
    public static final String LOYALTY_PROGRAM_ID_KEY = "loyalty_program_id";

    /**
     * Modes are compared case-sensitively with equals, so mode=promo in a link falls through to
     * settings.
     */
    public static final String PROMO_MODE = "Promo";
    public static final String PROMO_DIRECT_MODE = "PromoDirect";
    public static final String DETAILS_MODE = "Details";
    public static final String DETAILS_DIRECT_MODE = "DetailsDirect";


    // non-null, immutable
    public AppActivityManager activityManager;
    public UserAccount userAccount;

    // Temp info
    public LoyaltyProgramPrompt pendingFlow;

    /**
     * Constructor
     */
    public BuyAndCollectAction(AppActivityManager activityManager, UserAccount userAccount) {
        this.activityManager = activityManager;
        this.userAccount = userAccount;
        this.isAsync = false;
    }


    //--------------------------------------------------------------------------
    // LoyaltyPromptCallback
    //--------------------------------------------------------------------------

    @Override
    public void onPromptCancelled() {
        // Forgetting the prompt lets the next execute build a new one instead of reshowing this
        // instance.
        this.pendingFlow = null;
    }


    @Override
    public void onButtonClicked(int buttonTapped) {
        // Hides and forgets the prompt first, so a later execute creates a fresh one.
        if (pendingFlow != null) {
            pendingFlow.hideIfShowing();
            pendingFlow = null;
        }

        // launchScreen dereferences the foreground activity without a null check, so a tap that
        // arrives with no activity in front stops here.
        if (activityManager.getForegroundActivity() == null) {
            return;
        }

        // Button 2 leads to BuyAndCollectEnrollScreen and button 1 to VisaCardEnrollmentScreen;
        // any other value only closes the prompt.
        if (buttonTapped == 2) {
            launchScreen(BuyAndCollectEnrollScreen.class);
        }
        else if (buttonTapped == 1) {
            launchScreen(VisaCardEnrollmentScreen.class);
        }
    }


    //--------------------------------------------------------------------------
    // UrlHandler
    //--------------------------------------------------------------------------

    @Override
    public void detachWebView() {
        super.detachWebView();

        // A prompt still on screen is dismissed when the web view goes away.
        if (pendingFlow != null) {
            pendingFlow.dismissIfShowing();
        }
    }


    @Override
    public UrlHandler clone() {
        // Copies only the injected dependencies, so a clone starts with no pending prompt.
        return new BuyAndCollectAction(activityManager, userAccount);
    }


    @Override
    public void execute() {
        BaseActivity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            return;
        }

        // Default for a missing or unrecognised mode; for example, mode=Settings or no mode at all
        // ends at the card linking screen.
        String mode = "settings";
        String modeParamValue = params.get(MODE_KEY);

        if (modeParamValue != null) {
            if (modeParamValue.equals(PROMO_MODE)) {
                mode = "promo";
            }
            else if (modeParamValue.equals(PROMO_DIRECT_MODE)) {
                mode = "promo_direct";
            }
            else if (modeParamValue.equals(DETAILS_MODE)) {
                mode = "details";
            }
            else if (modeParamValue.equals(DETAILS_DIRECT_MODE)) {
                mode = "details_direct";
            }
        }

        Integer loyaltyCode = null;
        String loyaltyCodeStr = params.get(LOYALTY_PROGRAM_ID_KEY);
        if (loyaltyCodeStr != null) {
            try {
                // A non-numeric id such as "abc" is treated as absent, which sends a direct mode
                // to the prompt instead.
                loyaltyCode = Integer.parseInt(loyaltyCodeStr);
            }
            catch (NumberFormatException e) {
                loyaltyCode = null;
            }
        }

        // Only PromoDirect and DetailsDirect reach the loyalty branch; Promo and Details go to
        // card linking just like settings.
        boolean isLoyaltyPromoMode = "details_direct".equals(mode) || "promo_direct".equals(mode);
        if (!isLoyaltyPromoMode) {
            // Keeps the current activity class and opens the card linking screen there with no
            // parameters.
            activity.navigateTo(new ScreenLink(activity.getClass(), GenericCardLinkingScreen.class, null));
        }
        else {
            // If a loyalty id is specified, then go to the corresponding screen
            if (loyaltyCode != null) {
                // Id 8 opens VisaCardEnrollmentScreen and id 10 opens BuyAndCollectEnrollScreen;
                // any other parsed id, for example 9, navigates nowhere.
                if (loyaltyCode.intValue() == 8) {
                    launchScreen(VisaCardEnrollmentScreen.class);
                }
                else if (loyaltyCode.intValue() == 10) {
                    launchScreen(BuyAndCollectEnrollScreen.class);
                }
            }

            // Do a dialog to let user choose the loyalty program
            else {
                // An existing prompt is reused, so a repeated link reshows it instead of building
                // a second one.
                if (pendingFlow == null) {
                    // The prompt calls back into this handler through LoyaltyPromptCallback, and
                    // its event logger comes from the activity's top screen.
                    pendingFlow = new LoyaltyProgramPrompt(activity, true, true, this, activity.getTopScreen().getEventLogger());
                }
                pendingFlow.show();
            }
        }
    }


    //--------------------------------------------------------------------------
    // Support Methods
    //--------------------------------------------------------------------------

    public final void launchScreen(Class<? extends AppScreen> screen) {
        // Always targets BncActivity; the foreground activity is only the one doing the
        // navigating. Callers must ensure it is non-null.
        BaseActivity activity = activityManager.getForegroundActivity();
        activity.navigateTo(new ScreenLink(BncActivity.class, screen, null));
    }
}
