/*
 * Adds two promo types to the base carousel controller. Both configurators are built once in the
 * constructor, added to the base's supportedPromoConfigurators, and returned by
 * getPromoConfigurator for layout types 15 and 112; any other type is resolved by the base class.
 */
package com.melmetro.app.store;

import android.content.Context;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.RecyclerViewImageController;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.video.VideoController;

public class StoresCarouselPromoController extends CarouselPromoController {
    /**
     * Built with this.userEventLogger, which the base constructor sets, so this field depends on
     * super running first.
     */
    private NewUserScanBonusPromoConfigurator newUserScanBonusPromoConfigurator;
    private KickstarterBonusPromoConfigurator kickstarterBonusPromoConfigurator;

    public StoresCarouselPromoController(Context context,
                                            RecyclerViewImageController recyclerViewImageController,
                                            ImageManager imageManager,
                                            ClientFlagsManager clientFlagsManager,
                                            URLDispatcher urlDispatcher,
                                            IUserEventCoordinator viewScreenCoordinator,
                                            UserEventLogger userEventLogger,
                                            PromoTileTimerController promoTileTimerController,
                                            AppPreferences appPreferences,
                                            UserAccount userAccount,
                                            RedeemedRewardsDatasource redeemedRewardsDatasource,
                                            ScanDataSource scanDataSource,
                                            VideoController videoController,
                                            NotificationCenter notificationCenter){
        super(context, recyclerViewImageController, imageManager, clientFlagsManager, urlDispatcher, viewScreenCoordinator, userEventLogger, redeemedRewardsDatasource, scanDataSource, videoController, notificationCenter);

        // Also takes the preferences and account that only this configurator receives.
        this.newUserScanBonusPromoConfigurator = new NewUserScanBonusPromoConfigurator(context, this.userEventLogger, viewScreenCoordinator, promoTileTimerController, appPreferences, userAccount);
        // Registered with the base list as well as kept in a field, so the base class and
        // getPromoConfigurator both reach the same instance.
        supportedPromoConfigurators.add(newUserScanBonusPromoConfigurator);

        // Shares the same logger, coordinator and timer controller as the other configurator.
        this.kickstarterBonusPromoConfigurator = new KickstarterBonusPromoConfigurator(context, this.userEventLogger, viewScreenCoordinator, promoTileTimerController);
        supportedPromoConfigurators.add(kickstarterBonusPromoConfigurator);
    }

    @Override
    public PromoConfigurator getPromoConfigurator(int tilelayoutType) {
        // 15: new user scan bonus promo, 112: kickstarter bonus promo
        switch(tilelayoutType){
            case 15:
                return newUserScanBonusPromoConfigurator;
            case 112:
                return kickstarterBonusPromoConfigurator;
            default:
                // Unmatched layout types go to the base class.
                return super.getPromoConfigurator(tilelayoutType);
        }
    }
}
