/*
 * Shows one badge's title, description and full-size image, and can let the user hide the badge
 * from their profile. onCreateScreen reads the ScreenArgs, fills the text views, takes the shared
 * managers from the application object and starts the image fetch, whose result arrives in
 * receivedResponse(String, DataResponse). When removal is allowed, the button opens a confirmation
 * dialog. Confirming logs an event and sends a hide-badge request, and completedResponse then
 * either pops the enclosing StackScreen or shows an error alert. onDestroy cancels both the
 * pending request and the image fetch.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.HashMap;

public class BadgeDetailScreen extends BaseScreen implements IImageCallback, IAPICallback {

	/**
	 * onCreateScreen casts its screenArgs to this type, and saveInstanceState returns one filled
	 * with the same two values, so restored state comes back in the form onCreateScreen expects.
	 */
	public static class ScreenArgs {
		public boolean allowRemove;
		public SKAPI.Badge badge;
	}
	
	private SKAPI.Badge badge;
	private boolean allowRemove;
	
	private View mainView;
	
	private Activity activity;
	private AlertDialog removeDialog;

	private APIManager apiManager;
	private AlertViewFactory alertFactory;
	private ImageManager imageManager;
	private SKLogger logger;
	
	/**
	 * Kept so completedResponse can ignore responses that belong to other requests and onDestroy
	 * can cancel the one in flight; it stays null until the user first confirms removal.
	 */
	private SKAPI.ProfilesHideBadgeRequest request;
	
	
	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {
		this.activity = activity; 
		mainView = LayoutInflater.from(activity).inflate(R.layout.badge_detail_screen, null);
		
		// screenArgs must be a BadgeDetailScreen.ScreenArgs whose badge is non-null, because badge
		// fields are read straight away below.
		ScreenArgs args = (ScreenArgs)screenArgs;
		this.badge = args.badge;
		this.allowRemove = args.allowRemove;
		
		TextView titleView = (TextView)mainView.findViewById(R.id.badge_detail_title);
		titleView.setText(badge.title);
		TextView descriptionView = (TextView)mainView.findViewById(R.id.badge_detail_description);
		descriptionView.setText(badge.descriptionText);
		
		SKApp application = (SKApp)activity.getApplication();
		this.logger = application.logger;
		this.apiManager = application.apiManager;
		this.alertFactory = application.alertFactory;
		this.imageManager = application.imageManager;
		
		// This screen is the callback, so the bitmap comes back through receivedResponse(String,
		// DataResponse), which also checks that the URL still matches.
		imageManager.fetch(badge.fullImageUrl, this);
		
		Button detailButton = (Button)mainView.findViewById(R.id.badge_detail_button);
		if (allowRemove) {
			detailButton.setOnClickListener(clickListener);
		} else {
			// Without removal rights no listener is attached and GONE takes the button out of the
			// layout, so the dialog and the request can never be reached.
			detailButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView() {
		return mainView;
	}

	private void sendRemoveBadgeRequest() {
		// One request object is created and reused, and only its badgeId is refreshed, so
		// completedResponse's identity check matches every confirm.
		if (request == null) {
			request = new SKAPI.ProfilesHideBadgeRequest();
		}
		request.badgeId = this.badge.badgeId;
		apiManager.fetch(request, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the cancel the field is nulled, so a late completion compares unequal in
		// completedResponse and is ignored.
		if (request != null) apiManager.cancel(request, this);
		request = null;
		imageManager.cancel(this);
	}	
	
	public void refreshImageData() {
	}

	public void releaseImageData() {
	}

	public void receivedResponse(String imageUrl, DataResponse response) {
		// Failed responses, responses without data, and responses for a URL other than this
		// badge's full image are dropped, and the image view keeps its current content.
		if (!response.success || 
			response.responseData == null ||
			!imageUrl.equals(badge.fullImageUrl)) return;
		ImageView imageView = (ImageView)mainView.findViewById(R.id.badge_detail_image);
		imageView.setImageBitmap((Bitmap)response.responseData);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog is built once and reused on later taps; setCancelable(false) means only
			// its two buttons can close it.
			if (removeDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("WARNING: Removal is permanent!")
					   .setCancelable(false)
				       .setPositiveButton("Remove", dialogClickListener)
				       .setNegativeButton("Cancel", dialogClickListener);
				removeDialog  = builder.create();
			}
			removeDialog.show();
		}
	};
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			 // Both dialog buttons share this listener: Cancel only dismisses, and BUTTON1 is the
			 // positive Remove button.
			 if (dialog == removeDialog) {
				 removeDialog.dismiss();
				 if (which == DialogInterface.BUTTON1) {
					 HashMap<String, String> eventParams = new HashMap<String, String>();
					 // Null id or title is logged as "Unknown", so the event always carries both
					 // keys.
					 String id = "Unknown";
					 if (badge.badgeId != null){
						 id = badge.badgeId;
					 }
					 String title = "Unknown";
					 if (badge.title != null) {
						 title = badge.title;
					 }
					 eventParams.put("BadgeId", id);
					 eventParams.put("BadgeTitle", title);
					 logger.onEvent("Badge|Removed", eventParams);
					 sendRemoveBadgeRequest();
				 }
			 }
		}
	};


	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	public void completedResponse(IAPIObject request, DataResponse response) {
		// Requests are compared by identity, so only the request this screen sent can pop it or
		// raise an alert.
		if (request != this.request) return;
		if (response.success) {
			// On success the nearest StackScreen ancestor pops this screen; if there is no such
			// ancestor the screen stays visible.
			StackScreen stackScreen = (StackScreen)this.findAncestorScreenOfClass(StackScreen.class);
			if (stackScreen != null) stackScreen.popScreen(null);
		} else {
			alertFactory.showResponseErrorAlert(response);
		}
	}


	@Override
	public Object saveInstanceState() {
		ScreenArgs args = new ScreenArgs();
		args.allowRemove = this.allowRemove;
		args.badge = this.badge;
		return args;
	}

}
