package com.melmetro.app.popups.actionhandlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.melmetro.app.application.AppActivityManager;

public class LaunchURLActionHandler implements View.OnClickListener {
	/*******************************************************************
	 * Uses the built-in android method Intent.startActivity to launch
	 * the activity to display urlString. Logs an error if no activity
	 * can be found to handle the provided url.
	 * 
	 *******************************************************************/
	
	
	AppActivityManager appActivityManager;
	String urlString;
	
	public LaunchURLActionHandler(AppActivityManager appActivityManager, String urlString) {
		this.appActivityManager = appActivityManager;
		this.urlString = urlString;
	}

	@Override
	public void onClick(View v) {
		// A null url makes the click a no-op; nothing is logged and no activity is queried.
		if (urlString != null) {
			Activity activity = appActivityManager.getCurrentActivity();
			// With no current activity there is nothing to start the intent from, so the click is
			// dropped silently.
			if (activity != null) {
				Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse(urlString);
				openURL.setData(uri);
				// ACTION_VIEW may match no installed app; catching here keeps the click from
				// crashing and only logs the url.
				try {
					activity.startActivity(openURL);
				} catch (ActivityNotFoundException e) {
					Log.e(LaunchURLActionHandler.class.getName(), "Couldn't find activity to handle url: " + urlString);
				}
			}
		}
	}

}
