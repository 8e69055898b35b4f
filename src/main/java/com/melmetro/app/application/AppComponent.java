package com.melmetro.app.application;

import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.video.VideoController;

import app.points.ProfilePointsLoader;

/**
 * What code outside injection takes from the application's component (SKApp.getAppComponent()):
 * the singletons that the component holds for the whole process.
 */
public interface AppComponent {
    AppPreferences getAppPrefs();

    ScreenGlobals getScreenGlobals();

    NotificationCenter getNotificationCenter();

    ScanDataSource getScanDataSource();

    VideoController getVideoController();

    ProfilePointsLoader profilePointsLoader();
}
