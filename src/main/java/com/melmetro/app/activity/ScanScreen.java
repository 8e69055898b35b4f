/*
 * Shows the scan list: onCreateScreen inflates the layout, pulls shared services from the
 * application and binds a ScanListSectionedAdapter to the list, passing in saved state from an
 * earlier instance. Image data can be dropped and reloaded when the screen is hidden and shown,
 * and saved state comes from the adapter.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;

public class ScanScreen extends BaseScreen{

	ListView scanList;
	ScanListSectionedAdapter scanSectionedAdapter;
	RelativeLayout scanView;
	private NotificationCenter notificationCenter = null;


	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup container, Object savedState) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		// With attachToRoot false the view is not attached here; the container only supplies
		// layout params, and getView returns the view for the caller to place.
		scanView = (RelativeLayout) inflater.inflate(R.layout.collect_scan_screen, container, false);

		scanList = (ListView) scanView.findViewById(R.id.collect_scan_list);

		ProgressBar scanProgressView = (ProgressBar) scanView.findViewById(R.id.collect_scan_progress);


		SKApp app = (SKApp)activity.getApplication();

		SKLogger logger = app.logger;
		APIManager apiManager = app.apiManager;
		AlertViewFactory alertFactory = app.alertFactory;
		ImageManager imageManager = app.imageManager;
		NotificationCenter notificationCenter = app.notificationCenter;
		FrameConfigurator frameConfigurator = app.frameConfigurator;
		
		this.notificationCenter = app.notificationCenter;


		scanSectionedAdapter = new ScanListSectionedAdapter(activity, scanList, scanProgressView, logger, apiManager, alertFactory, imageManager, notificationCenter, frameConfigurator, savedState);
		scanList.setAdapter(scanSectionedAdapter);
		
		// A null divider removes the lines between rows.
		scanList.setDivider(null);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The adapter and the observer registration are released after the base screen's own
		// destroy step.
		scanSectionedAdapter.destroyAdapter();
		notificationCenter.removeObserver(this);
	}


	@Override
	public View getView() {
		return scanView;
	}

	@Override
	public void releaseImageData(){
		if (scanList != null && scanSectionedAdapter != null){
			// Image setting is turned off before pruning, so rows rebound in the meantime do not
			// load the images back.
			scanSectionedAdapter.shouldSetImages(false);
			ImagePruner.releaseImages(scanList);
		}
	}

	@Override
	public void refreshImageData(){
		if (scanSectionedAdapter != null){
			scanSectionedAdapter.shouldSetImages(true);
			// Rebinds the visible rows so their images are set again.
			scanSectionedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Object saveInstanceState(){
		// Null before the adapter exists, for example when the screen was never created.
		return scanSectionedAdapter != null ? scanSectionedAdapter.saveInstanceState() : null;
	}
}
