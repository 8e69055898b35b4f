/*
 * Upgrade step of the first-use flow that shows a background image loaded from a URL in the screen
 * params, plus a next button. The next button logs the tap and asks FirstUseController for the
 * next screen. init() must supply the URL and the ImageManager before createScreen() starts the
 * fetch. The bitmap arrives later through receivedResponse(), and onDestroy() cancels the fetch so
 * no callback reaches a destroyed screen.
 */
package com.melmetro.app.launch;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

public class FirstUseUpgradeScreen extends AppScreen implements View.OnClickListener, IImageCallback {
	private FirstUseController firstUseController;

	private TextView nextButton;
	
	private ImageManager imageManager;
	private String imageUrl;
	private RelativeLayout mainView;
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		firstUseController = screenGlobals.firstUseController;
		// Read from the params under upgrade_screen_image_url and passed unchanged to the image
		// fetch.
		imageUrl = params.get("upgrade_screen_image_url");
		imageManager = screenGlobals.imageManager;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (imageManager != null) {
			// Cancels any fetch still pending for this callback, so receivedResponse() does not
			// touch the views of a destroyed screen.
			imageManager.cancel(this);
		}
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = (RelativeLayout) inflater.inflate(R.layout.upgrade_screen, container, false);
		nextButton = (TextView) mainView.findViewById(R.id.first_use_next);
		nextButton.setOnClickListener(this);
		
		// The fetch starts only after mainView is assigned, because receivedResponse() looks up
		// the image view through it.
		imageManager.fetch(imageUrl, this);
		
		return mainView;
	}
	
	public boolean shouldDisplayAppScreenHeader() {
		   return false;
	}
	
	/* View.OnClickListener */
	@Override
	public void onClick(View v) {
		// Only the next button is wired to this listener, so taps from any other view do nothing.
		if (v == nextButton) {
			//log
			SKAPI.ClientLogRecord eventLogRecord = new SKAPI.ClientLogRecord();
			eventLogRecord.action = 7;
			eventLogRecord.element = 29;
			eventLogger.detectedEvent(eventLogRecord);
			
			firstUseController.gotoNextScreen();
		
		}
	}

	@Override
	public BackPressedState onBackPressed() {
		// in first use, back is handled by the activity instead of the screen
		return firstUseController.isInFirstUse() ? BackPressedState.PERFORM_ACTIVITY_BACK
				: BackPressedState.PERFORM_SCREEN_BACK;
	}

	@Override
	public boolean shouldHideBack() {
		// The back button stays hidden on this screen in every case.
		return true;
	}
	
	/* IImageCallback */
	@Override
	public void receivedResponse(String url, DataResponse response) {
		// A failed fetch or empty data leaves the layout's own background in place.
		if (!response.success || response.responseData == null) {
        	return;
        }
		// responseData is cast to Bitmap, so the response for this URL must carry a bitmap.
		Drawable d = new BitmapDrawable(getResources(), (Bitmap) response.responseData);
		View upgradeImageView = mainView.findViewById(R.id.upgrade_image);
		upgradeImageView.setBackgroundDrawable(d);
	}

}
