package com.melmetro.app.urlhandlers;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.URLHandler;

/**
 * Starts the new-user scan bonus flow from whichever screen is on top of the current activity.
 */
public class NewUserBonusFlowHandler extends URLHandler {

    public static final String DISPATCHER_KEY = "new_user_scan_bonus";
    public static final String LAYOUT_VERSION = "layout_version";

    protected AppScreen screen;
    private AppActivityManager appActivityManager;
    private NewUserScanBonusFlowController newUserScanBonusFlowController;


    public NewUserBonusFlowHandler(AppActivityManager appActivityManager, NewUserScanBonusFlowController newUserScanBonusFlowController) {
        this.appActivityManager = appActivityManager;
        this.newUserScanBonusFlowController = newUserScanBonusFlowController;
    }

    @Override
    public URLHandler clone() {
        return new NewUserBonusFlowHandler(appActivityManager, newUserScanBonusFlowController);
    }

    @Override
    public void execute() {
        BaseActivity activity = appActivityManager.getCurrentActivity();
        if (activity == null) {
            finish();
        } else {
            // The screen enum is looked up by the top screen's class so the flow knows where it
            // was launched from.
            // A launch link reaches home while it resumes, before its tab's screen is up: no origin screen then.
            AppScreen topScreen = activity.getTopScreen();
            Integer screenEnum = topScreen == null ? null : ScreenInfo.getInstance().getScreenEnum(topScreen.getClass());
            // layout_version is required: a link with a missing or non-numeric value does not start the flow.
            Integer layoutVersion;
            try {
                layoutVersion = Integer.parseInt(params.get(LAYOUT_VERSION));
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            newUserScanBonusFlowController.startFlow(screenEnum, layoutVersion);
        }
    }

}
