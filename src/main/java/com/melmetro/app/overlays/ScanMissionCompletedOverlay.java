/*
 * Shows a scan-mission-completed overlay. init takes the image manager from the screen globals,
 * and createView then fills the title, subtitle and button text from the spec and starts fetching
 * the main image with this overlay as the callback. When the fetch succeeds with data,
 * receivedResponse puts the bitmap into the logo view and hides the spinner, and destroy cancels
 * this overlay's pending fetches. init must run before createView, because createView uses the
 * image manager that init stores.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Scan Mission Completed alert.
 */
public class ScanMissionCompletedOverlay extends SKOverlay implements IImageCallback {
	private View mainView;
	private ImageManager imageManager;
	private Map<String, String> overlayKeyFields = null;
	
	@Override
	public void init(ScreenGlobals globals, OverlaySpec overlaySpec) {
		super.init(globals, overlaySpec);
		imageManager = globals.imageManager;
	}
	
	@Override
	public void destroy() {
		// Cancels the requests registered with this overlay as callback before the superclass
		// teardown runs.
		imageManager.cancel(this);
		super.destroy();
	}

	@Override
	public View createView(Context context) {
		mainView = super.createView(context);
		
		TextView title    = (TextView) mainView.findViewById(R.id.title);
		TextView subtitle = (TextView) mainView.findViewById(R.id.subtitle);
		title.setText(spec.title);
		subtitle.setText(spec.subtitle);
		
		SKButton mainButton = (SKButton) mainView.findViewById(R.id.main_button);
		mainButton.setButtonText(spec.buttonTitle);
		mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		imageManager.fetch(spec.mainImageUrl, this);

		return mainView;
	}

	@Override
	protected int getResId() {
		return R.layout.scan_mission_completed_overlay;
	}

	@Override
	public View getView() {
		return mainView;
	}

	@Override
	protected int getOverlayTheme() {
		return R.style.Theme_OverlayWithFadeZoomAnimation;
	}

	@Override
	protected Map<String, String> getOverlayKeyFields() {
		// The map is built once and then cached; while spec is null this returns null and tries
		// again on the next call.
		if ((overlayKeyFields == null) && (spec != null)) {
			overlayKeyFields = new HashMap<String, String>(2);
			overlayKeyFields.put("scan_mission_id", spec.scanMissionId);
		}
		
		return overlayKeyFields;
	}

	@Override
	public void receivedResponse(String imgUrl, DataResponse response) {
		// A failed response, or one without data, leaves the spinner showing and the logo image
		// unset.
		if (response.success) {
			if (response.responseData != null) {
				Bitmap bm = (Bitmap) response.responseData;
				ImageView logoImageView = (ImageView) mainView.findViewById(R.id.logo_image);
				ProgressBar imageSpinner = (ProgressBar) mainView.findViewById(R.id.spinner);
				logoImageView.setImageBitmap(bm);
				imageSpinner.setVisibility(View.GONE);
			}
		}
	}
}
