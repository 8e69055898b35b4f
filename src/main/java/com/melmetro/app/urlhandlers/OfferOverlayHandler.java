/*
 * Handles an offer_overlay link by checking its preconditions and finishing the handler whenever
 * one fails. The URL must have no path components, an activity must be current, and a cache_key
 * parameter must be present. It also listens to overlay events, where only removal finishes the
 * handler.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.util.Log;

import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.overlays.IOverlayListener;
import com.melmetro.app.overlays.SKOverlay;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class OfferOverlayHandler extends URLHandler implements IOverlayListener {
    public static final String DISPATCHER_KEY = "offer_overlay";
    /**
     * Query parameter names read into the EntityToken. A missing cache_version is stored as null,
     * while a missing cache_key ends handling.
     */
    public static final String CACHE_KEY = "cache_key";
    public static final String CACHE_VERSION = "cache_version";
    private AppActivityManager appActivityManager;

    public OfferOverlayHandler(AppActivityManager appActivityManager) {
        this.appActivityManager = appActivityManager;
    }

    @Override
    public void execute() {
        // Any path component makes the link invalid; each early exit here calls finish before
        // returning.
        if (urlPathComponents.size() != 0) {
            Log.e(ScreenHandler.class.getName(), "We should not have any components here.");
            finish();
            return;
        }

        Activity currentActivity = this.appActivityManager.getCurrentActivity();
        if (currentActivity == null) {
            finish();
            return;
        }

        EntityToken token = new EntityToken();
        token.cacheKey = params.get(CACHE_KEY);
        token.cacheVersion = params.get(CACHE_VERSION);

        if (token.cacheKey == null) {
            finish();
            return;
        }

        if (!(currentActivity instanceof AppScreenActivity)) {
            finish();
        }
    }

    @Override
    public void onOverlayShown(OverlaySpec overlaySpec, SKOverlay overlay) {
        // do nothing
    }

    @Override
    public void onOverlayDismissed(OverlaySpec overlaySpec, SKOverlay overlay) {
        // do nothing
    }

    /**
     * Removal is the one overlay event that calls finish, so a shown or dismissed overlay leaves
     * the handler open until the overlay is also removed.
     */
    @Override
    public void onOverlayRemoved(OverlaySpec overlaySpec) {
        finish();
    }
}
