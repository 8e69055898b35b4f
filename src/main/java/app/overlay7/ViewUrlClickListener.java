/*
 * Click handler that opens a URL through an ACTION_VIEW intent started from the foreground
 * activity, then dismisses the overlay unless the action asks it to stay open.
 */
package app.overlay7;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

import app.overlay7.OverlayActionBinder.Dismissible;

public class ViewUrlClickListener implements View.OnClickListener {
	public Dismissible dismissible ;
	public OverlayButtonAction action ;
	public AppActivityManager activityManager ;
	public String url ;
	
	public ViewUrlClickListener(Dismissible dismissible, OverlayButtonAction action, AppActivityManager activityManager, String url) {
		this.dismissible = dismissible ;
		this.action = action ;
		this.activityManager = activityManager ;
		this.url = url ;
	}
	
	@Override
	public void onClick(View v) {
		// A null URL, or a missing foreground activity below, ends the click early and leaves the
		// overlay open.
		if (url == null) {
			return ;
		}
		
		Activity foregroundActivity = activityManager.getForegroundActivity() ;
		
		if (foregroundActivity == null) {
			return ;
		}
		
		Intent displayIntent = new Intent(Intent.ACTION_VIEW) ;
		displayIntent.setData(Uri.parse(url)) ;
		
		// If no installed app handles the URI, the error is only logged, and the dismiss step
		// below still runs.
		try {
			foregroundActivity.startActivity(displayIntent) ;
		}
		catch (ActivityNotFoundException e) {
			Log.e(ViewUrlClickListener.class.getName(), "Couldn't find activity to handle url: " + url) ;
		}
		
		if (!action.shouldRemainOpenAfterAction) {
			dismissible.dismiss() ;
		}
	}
}
