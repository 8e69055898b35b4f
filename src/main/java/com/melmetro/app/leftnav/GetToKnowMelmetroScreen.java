/*
 * Shows an informational screen with a video thumbnail and a support button. init copies the video
 * URL and the support controller from ScreenGlobals, createScreen inflates the layout and
 * registers this screen as the click listener for both views, and onClick routes a tap by
 * comparing the clicked view with the two stored references. init must run before any tap is
 * handled, because onClick reads the fields it sets.
 */
package com.melmetro.app.leftnav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.SKDeskIntegrationController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;

public class GetToKnowMelmetroScreen extends AppScreen implements View.OnClickListener {

	static final String SUPPORT_DEVICE_ID_KEY = "device_id";
	
	static final String SUPPORT_APP_STRING_KEY = "app_string";
	
	static final String SUPPORT_OS_STRING_KEY = "os_string";
	
	static final String SUPPORT_DEVICE_MODEL_KEY = "device_model";
	
	static final String SUPPORT_USER_ID_KEY = "user_id";
	
	private ImageView videoThumbnail;
	
	private SKButton melmetroSupportButton;
	
	private String melmetroVideoUrl;
	
	private AppInfo appInfo;
	
	private ClientFlags clientFlags;
	
	private DeviceInfo deviceInfo;
	
	private UserAccount userAccount;

	private SKDeskIntegrationController skDeskIntegrationController;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		// The URL string is copied into this field once, so a later reassignment of the flag value
		// is not seen here until init runs again.
		melmetroVideoUrl = screenGlobals.clientFlagsManager.clientFlags.melmetroVideoUrl;
		appInfo = screenGlobals.appInfo;
		this.clientFlags = screenGlobals.clientFlagsManager.clientFlags;
		deviceInfo = screenGlobals.deviceInfo;
		userAccount = screenGlobals.userAccount;
		skDeskIntegrationController = screenGlobals.skDeskIntegrationController;
	}
	

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, the container only supplies layout params, and the caller
		// attaches the returned view.
		final RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.get_to_know_melmetro_screen, container, false);
		setAppScreenTitle(getString(R.string.get_to_know_melmetro_screen_title));
		
		videoThumbnail = (ImageView) mainView.findViewById(R.id.video_thumbnail);
		videoThumbnail.setOnClickListener(this);
		melmetroSupportButton = (SKButton) mainView.findViewById(R.id.melmetro_support_button);
		melmetroSupportButton.setOnClickListener(this);

		return mainView;
	}


	@Override
	public void onClick(View v) {
		// Identity comparison works because this screen is both the listener and the holder of
		// these exact view references; a click from any other view falls through and does nothing.
		if (v == videoThumbnail) {
			getAppScreenActivity().showVideo(melmetroVideoUrl);
		} else if (v == melmetroSupportButton) {
			skDeskIntegrationController.openSupport(this);
		}
	}
	
}
