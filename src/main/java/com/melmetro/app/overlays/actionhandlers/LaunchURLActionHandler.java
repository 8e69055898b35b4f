/*
 * Click listener that opens the action's URL through an ACTION_VIEW intent started from the
 * current activity, which lets the system choose an app to handle it. Afterwards it dismisses the
 * overlay unless shouldRemainOpenAfterAction is set.
 */
package com.melmetro.app.overlays.actionhandlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

public class LaunchURLActionHandler implements View.OnClickListener {
    private OverlayActionConfigurator.IOverlayActionProcessor processor = null;
    private OverlayButtonAction action = null;
    private String urlString = null;
    private AppActivityManager appActivityManager;

    public LaunchURLActionHandler(OverlayActionConfigurator.IOverlayActionProcessor processor,
                                  OverlayButtonAction action, AppActivityManager appActivityManager, String urlString) {
        this.processor = processor;
        this.action = action;
        this.appActivityManager = appActivityManager;
        this.urlString = urlString;
    }

    @Override
    public void onClick(View v) {
        // With a null URL or no current activity, the click does nothing at all, and the overlay
        // stays open whatever the flag says.
        if (urlString != null) {
            Activity activity = appActivityManager.getCurrentActivity();
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(urlString);
                intent.setData(uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LaunchURLActionHandler.class.getName(), "Couldn't find activity to handle url: " + urlString);
                }
                // For example, with the flag false the overlay closes even though startActivity
                // just failed.
                boolean shouldRemainOpenAfterAction = action.shouldRemainOpenAfterAction;
                if(!shouldRemainOpenAfterAction) {
                    processor.dismiss();
                }
            }
        }
    }
}
