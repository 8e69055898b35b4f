/*
 * Host-app callbacks for presenting triggered messages: notification icon, per-event notification
 * id and request code, top activity, deep-link launch and trigger events.
 */
package com.melmetro.sdk.campaign;

import android.app.Activity;

public interface MessageListener {

    int getIconResourceId();

    int getNotificationId(MessageEvent messageEvent);

    int getRequestCode(MessageEvent messageEvent);

    Activity getTopActivity();

    void launchDeepLink(String deepLink, MessageEvent messageEvent, boolean fromNotificationClick);

    void onMessageTriggered(MessageEvent messageEvent);
}
