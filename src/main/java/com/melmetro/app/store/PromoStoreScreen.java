/*
 * Adds a bonus-promo renderer on top of the carousel promo controller it extends. The constructor
 * passes the shared dependencies to the superclass. It then builds one BonusPromoCell from the
 * context, screen logger, viewability listener and countdown controller, and appends that cell to
 * the inherited promoConfigurators list. getConfigurator answers tile type 112 with that same cell
 * and leaves every other type to the superclass lookup.
 */
package com.melmetro.app.store;

import android.content.Context;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.controllers.ScrollTracker;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.video.VideoController;

import app.scanning.OfflineScanManager;

import com.melmetro.app.rewards.RedeemedRewardsDatasource;

public class PromoStoreScreen extends CarouselPromoController {

    /**
     * Created once in the constructor. The same instance sits in promoConfigurators and is what
     * getConfigurator returns for type 112.
     */
    public BonusPromoCell bonusPromoCell;

    public PromoStoreScreen(Context context,
                            ScrollTracker scrollTracker,
                            DeepLinkRouter dispatcher,
                            ViewabilityListener listViewCoordinator,
                            ScreenLogger eventLogger,
                            HeaderCountdownController countdownTimerController,
                            AppPreferences appPreferences,
                            UserAccount userAccount,
                            RedeemedRewardsDatasource redeemedRewardsDatasource,
                            OfflineScanManager scanningDataSource,
                            VideoController videoController,
                            NotificationCenter notificationCenter,
                            ProfileInfoManager profileInfo,
                            DialogsManager alertViewFactory,
                            AppScreen app_screen)
    {
        super(context, scrollTracker, dispatcher,listViewCoordinator,
                eventLogger,redeemedRewardsDatasource, scanningDataSource,
                videoController, notificationCenter,appPreferences,profileInfo,alertViewFactory,
                app_screen);

        this.bonusPromoCell = new BonusPromoCell(context, eventLogger, listViewCoordinator,
                countdownTimerController);

        // Appending to the inherited list makes the cell one of the screen's configurators,
        // alongside whatever the superclass registered.
        promoConfigurators.add(bonusPromoCell);
    }

    @Override
    public CarouselPromoRenderer getConfigurator(int tile_type) {
        // Tile type 112 is rendered by this screen's own bonus promo cell
        if (tile_type == 112) {
            return bonusPromoCell;
        } else {
            // Any type other than 112, for example 111 or 113, is resolved by the superclass.
            return super.getConfigurator(tile_type);
        }
    }

}
