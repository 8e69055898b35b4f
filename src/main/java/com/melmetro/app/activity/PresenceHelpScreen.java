/*
 * Shows a help layout with a map button. The screen arguments are a LocationsDetailsResponse whose
 * lat, lng and name are sent as extras to SKMapActivity when the button is tapped. onDestroy
 * clears every reference, including the listener.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;

public class PresenceHelpScreen extends BaseScreen {

	Activity activity;
	
	View mainView;
	
	ImageView button;
	
	SKAPI.LocationsDetailsResponse detailsResp;

	@Override
	public View getView() {
		return mainView;
	}

	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup parentView, Object screenArgs) {
		
		this.activity = activity;
		this.mainView = LayoutInflater.from(activity).inflate(R.layout.presence_help, null);
		
		this.button = (ImageView) this.mainView.findViewById(R.id.presence_map_button);
		this.button.setOnClickListener(this.buttonClickListener);
		
		// Stored for the click handler, which reads its lat, lng and name on each tap.
		this.detailsResp = (SKAPI.LocationsDetailsResponse) screenArgs;
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		this.activity = null;
		this.button = null;
		// After this, the field no longer refers to the listener, although the button set in
		// onCreateScreen may still hold it.
		this.buttonClickListener = null;
		this.detailsResp = null;
		this.mainView = null;
	}
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Uses the screen's fields at tap time, so it depends on onDestroy not having run yet.
			Intent map = new Intent(PresenceHelpScreen.this.activity, SKMapActivity.class);
			map.putExtra(SKMapActivity.LAT, PresenceHelpScreen.this.detailsResp.lat);
			map.putExtra(SKMapActivity.LONG, PresenceHelpScreen.this.detailsResp.lng);
			map.putExtra(SKMapActivity.TITLE, PresenceHelpScreen.this.detailsResp.name);
			PresenceHelpScreen.this.activity.startActivity(map);
			
		}
	};
	
	@Override
	public void refreshImageData() {

	}

	@Override
	public void releaseImageData() {

	}


}
