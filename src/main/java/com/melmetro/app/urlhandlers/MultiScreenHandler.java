/*
 * Opens several screens at once from a multiscreen link. The query parameters url1 through url5
 * are each resolved by the current AppScreenActivity into a page identifier. Their string forms
 * are collected in parameter order, and the whole list is handed to goToScreens. A link with any
 * path component, or with no parameters, opens nothing and yields null. If any resolved page is a
 * TabScreen subclass, shouldFinishImmediately is set before the screens open.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.util.Log;

import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.activity.PageIdentifier;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.url.URLHandler;

import java.util.ArrayList;

public class MultiScreenHandler extends ScreenHandler {
    public static final String DISPATCHER_KEY = "multiscreen";

    /**
     * Highest parameter index read, so url6 and beyond are ignored. A missing index in between is
     * skipped rather than ending the loop.
     */
    private static final int MAX_MULTISCREENS = 5;

    public MultiScreenHandler(AppActivityManager appManager,
            ClientFlagsManager clientFlags) {
        super(appManager, clientFlags);
    }

    @Override
    public URLHandler clone() {
        // Builds a fresh handler from the same two managers only; nothing else from this instance
        // is passed on.
        return new MultiScreenHandler(appActivityManager, clientFlagsManager);
    }

    @Override
    protected AppScreen getScreen(Activity currentActivity) {
        AppScreen appScreen = null;

        if (urlPathComponents.size() > 0) {
            Log.e(ScreenHandler.class.getName(), "Must not have path components " +
                    "for multiscreen link");
        } else if (params != null) {
            // Assumes the current activity is an AppScreenActivity; any other activity type throws
            // ClassCastException here.
            AppScreenActivity appActivity = (AppScreenActivity)currentActivity;
            ArrayList<String> screenDescriptions = new ArrayList<String>();
            for (int i = 1; i <= MAX_MULTISCREENS; i++) {
                String paramName = "url" + i;
                if (params.containsKey(paramName)) {
                    PageIdentifier identifier = appActivity.pageIdentifierForUrl(params.get(paramName));
                    if (identifier != null && TabScreen.class.isAssignableFrom(identifier.getScreenClass())){
                        shouldFinishImmediately = true;
                    }
                    // URLs the activity cannot resolve give null and are dropped. For example, a
                    // valid url1 and url3 with an unresolvable url2 opens two screens.
                    if (identifier != null) {
                        screenDescriptions.add(identifier.toString());
                    }
                }
            }

            appScreen = appActivity.goToScreens(screenDescriptions);
        }

        return appScreen;
    }
}
