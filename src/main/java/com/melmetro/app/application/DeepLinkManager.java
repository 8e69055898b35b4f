package com.melmetro.app.application;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * The app's link to the install attribution service: after a sign-in or a registration it ties
 * the attribution record of this install to the signed-in user, so deep links and invites are
 * credited to that user.
 */
public class DeepLinkManager {

    public final Context context;

    public DeepLinkManager(Context context) {
        this.context = context;
    }

    /** Sends the signed-in user's id as the attribution service's customer id. */
    public void syncAppsFlyerId() {
        SKApp app = SKApp.getInstance();
        String userId = app != null && app.userAcct != null ? app.userAcct.getUserId() : null;
        if (userId != null && !userId.isEmpty()) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        }
    }
}
