/*
 * Maps the context and screen parts of an sk url to an activity class and a screen class.
 * getActivityForSKUrl prefers the activity registered for the context, then fixed groups of
 * screens that each belong to one activity, then a choice made from the context and the activity
 * the user is in. getScreenForSKUrl looks the screen key up in ScreenInfo, falls back to
 * ScreenRegistry, and swaps a few screens for replacements. The two methods share no state, and
 * the activity choice uses ScreenInfo's class before any fallback or swap.
 */
package com.melmetro.app.application;

import com.melmetro.app.activities.ActivityRegistry;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.BncActivity;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.activities.RewardActivity;
import com.melmetro.app.bnc.GenericCardEnrollmentScreen;
import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.cpg.CPGScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.lookbooks.BrandedLookbookScreen;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.profile.ProfileScreen;
import com.melmetro.app.receipts.ReceiptProductSelectorScreen;
import com.melmetro.app.ui.receipts.ProductSelectorScreen;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import app.rewards.mall.RewardsMallScreen;
import com.melmetro.app.saves.SavesScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.store.StoreFeedScreen;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.util.TypeUtils;

import java.util.Map;

import app.screen.registry.ScreenRegistry;

/**
 * Translates sk urls into classes for activities and screens
 *
 */
public class SKUrlTranslator {

    public static Class<? extends BaseActivity> getActivityForSKUrl(String contextString,
            String screenString, Class<? extends BaseActivity> currentActivityClazz) {
        Class<? extends BaseActivity> activityClazz = null;
        // Checking all three arguments first returns null for any missing one, and it also keeps a
        // null context away from the string switch below, which would throw on it.
        if (contextString == null || screenString == null || currentActivityClazz == null) {
            return null;
        }

        Class<? extends AppScreen> screenClazz;
        // A registered activity for the context wins outright: the screen key and the current
        // activity are then not looked at.
        activityClazz = ActivityRegistry.getInstance().getActivityClass(contextString);
        if (activityClazz == null) {
            // Only ScreenInfo is consulted here, not the ScreenRegistry fallback or the swaps of
            // getScreenForSKUrl, so a key known only to ScreenRegistry matches none of the groups
            // and falls through to the context switch.
            screenClazz = ScreenInfo.getInstance().classForKey(screenString);
            // Some screens always belong to a fixed activity
            if (screenClazz == GenericCardEnrollmentScreen.class ||
                    screenClazz == VisaCardEnrollmentScreen.class) {
                activityClazz = BncActivity.class;
            } else if (screenClazz == RewardDetailsV2Screen.class ||
                    screenClazz == RewardsMallScreen.class) {
                activityClazz = RewardActivity.class;
            } else if (screenClazz == ReceiptScanScreen.class ||
                    screenClazz == ReceiptProductSelectorScreen.class) {
                activityClazz = ReceiptScanActivity.class;
            } else if (screenClazz == StoresScreen.class ||
                    screenClazz == AggregateDealsScreen.class ||
                    screenClazz == BrowseScreen.class ||
                    screenClazz == CPGScreen.class) {
                activityClazz = HomeActivity.class;
            } else {
                // Screens outside the fixed groups are placed by context; for example, "main"
                // opened from HomeActivity gives DetailsActivity, while "main" opened from
                // DetailsActivity keeps DetailsActivity.
                switch (contextString) {
                    case "main":
                        if (currentActivityClazz == HomeActivity.class) {
                            activityClazz = DetailsActivity.class;
                        } else {
                            // do not change the current activity
                            activityClazz = currentActivityClazz;
                        }
                        break;
                    case "anon":
                        // An "anon" link stays in BncActivity or RewardActivity when it is opened
                        // from one of them; from any other activity, such as HomeActivity, it
                        // opens DetailsActivity.
                        if (currentActivityClazz == BncActivity.class) {
                            activityClazz = BncActivity.class;
                        } else if (currentActivityClazz == RewardActivity.class) {
                            activityClazz = RewardActivity.class;
                        } else {
                            activityClazz = DetailsActivity.class;
                        }
                        break;

                    // Contexts not named above also open DetailsActivity.
                    default:
                        activityClazz = DetailsActivity.class;
                }

            }
        }

        return activityClazz;
    }

    public static Class<? extends AppScreen> getScreenForSKUrl(String screenString,
            Map<String, String> params) {
        Class<? extends AppScreen> screenClazz;
        // The ScreenRegistry lookup below runs only when this gives no class, so a key known to
        // both uses ScreenInfo's class.
        screenClazz = ScreenInfo.getInstance().classForKey(screenString);
        // Links made by ScreenLink carry ScreenRegistry's keys (e.g. "filtered_offers_list_screen").
        if (screenClazz == null) {
            screenClazz = ScreenRegistry.getInstance().getScreenClass(screenString);
        }
        // Because && short-circuits, params is read only once the class is LookbookScreen; a null
        // map is passed over for every other screen but would throw here.
        if (screenClazz == LookbookScreen.class &&
                TypeUtils.isTrue(params.get("use_horizontal_screen"))) {
            screenClazz = BrandedLookbookScreen.class;
        } else if (screenClazz == StoreFeedScreen.class) {
            screenClazz = StoreDetailsScreen.class;
        } else if (screenClazz == ProfileScreen.class) {
            screenClazz = SavesScreen.class;
        } else if (screenClazz == ReceiptProductSelectorScreen.class) {
            // The key names the pick-first selector in ScreenRegistry; the post-scan one is opened by its class.
            screenClazz = ProductSelectorScreen.class;
        }

        // If neither lookup yields a class, none of the swaps match and null comes back.
        return screenClazz;
    }
}
