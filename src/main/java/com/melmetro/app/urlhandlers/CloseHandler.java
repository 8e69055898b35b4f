package com.melmetro.app.urlhandlers;

import android.app.Activity;

import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.URLHandler;

/**
 * This class is for handling close URL actions.
 * It finishes the current activity unless it is the home activity.
 */
public class CloseHandler extends URLHandler
{
	public final static String DISPATCHER_KEY = "close";

	private AppActivityManager appActivityManager;
	
	public CloseHandler(AppActivityManager appActivityManager) {
		this.appActivityManager = appActivityManager;
	}
	
	public void execute()
	{
		Activity activity = appActivityManager.getCurrentActivity();
		// Runs synchronously and never waits for the activity to actually finish.
		if(activity != null && !(activity instanceof HomeActivity)){
			activity.finish();
		}
	}
}
