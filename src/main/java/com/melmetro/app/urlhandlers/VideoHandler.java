/*
 * Plays a video URL in an external viewer launched from the current activity, and finishes this
 * asynchronous handler only when that viewer returns. execute registers the handler as an activity
 * result listener on the current BaseActivity and starts an ACTION_VIEW intent with request code
 * 21. onActivityResult and cancel both undo that registration. currentActivity links the three
 * methods and is set only while a launch is pending.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.URLHandler;

public class VideoHandler extends URLHandler implements IActivityResultListener {

	public static final String DISPATCHER_KEY = "video";
	public static final String PARAM_URL = "url";

	private static final int VIDEO_ACTIVITY_RESULT = 21;

	private Activity currentActivity;
	private AppActivityManager appActivityManager;

	public VideoHandler(AppActivityManager appActivityManager) {
		this.appActivityManager = appActivityManager;
		// Set because execute returns right after starting the viewer, with finish still pending
		// until onActivityResult.
		this.isAsync = true;
	}
	
	@Override
	public URLHandler clone() {
		// Only the activity manager carries over, so the copy starts with no pending activity.
		return new VideoHandler(appActivityManager);
	}

	@Override
	public void cancel() {
		super.cancel();
		if (currentActivity != null ) {
			((BaseActivity) currentActivity).removeActivityResultListener(this);
			currentActivity = null;
		}
	}
	
	@Override
	public void execute() {
		
		Activity activity = appActivityManager.getCurrentActivity();
		// With no activity to launch from, the handler finishes at once.
		if (activity == null) {
			finish();
			return;
		} 
		// The activity is stored before the url check; an early finish for a missing url
		// detaches the listener again.
		currentActivity = activity;
		
		((BaseActivity) currentActivity).addActivityResultListener(this);
		
		// start video
		String url = params.get(PARAM_URL);
		if (url == null) {
			((BaseActivity) currentActivity).removeActivityResultListener(this);
			currentActivity = null;
			finish();
			return;
		}
		
		appActivityManager.setPendingSession();
		
		Uri videoUri = Uri.parse(url);
		Intent i;
		// The suffix check is case-sensitive: "clip.MP4" or "clip.mp4?t=1" falls to the else
		// branch, where the type is left for the system to resolve from the URI alone.
		if (url.endsWith(".mp4")) {
			i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(videoUri, "video/*");
		} else {
			i = new Intent(Intent.ACTION_VIEW,videoUri);
		}
		
		currentActivity.startActivityForResult(i, VIDEO_ACTIVITY_RESULT);
	}
	
	@Override
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
		// Both the request code and the same activity must match; any other result leaves the
		// handler pending.
		if (requestCode == VIDEO_ACTIVITY_RESULT && currentActivity == activity) {
			((BaseActivity) currentActivity).removeActivityResultListener(this);
			currentActivity = null;
			finish();
		}
	}
}
