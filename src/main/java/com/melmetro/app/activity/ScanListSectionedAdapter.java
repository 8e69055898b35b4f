/*
 * Sectioned list adapter for the scan list, holding a single ScanAdapter as its only data section.
 * The constructor stores the services, then builds and initializes the scan adapter, showing the
 * progress bar until the first response arrives. Image loading and saved state are passed through
 * to that adapter.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.adapter.ScanAdapter;
import com.melmetro.app.adapter.SectionedListAdapter;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;

public class ScanListSectionedAdapter extends SectionedListAdapter{
	ScanAdapter scanAdapter;

	Activity activity;
	SKLogger logger;
	APIManager apiManager;
	AlertViewFactory alertFactory;
	ImageManager imageManager;
	NotificationCenter notificationCenter;
	FrameConfigurator frameConfigurator;
	Object savedState;

	public ScanListSectionedAdapter(Activity activity, ListView newView, ProgressBar newProgressView, SKLogger log, APIManager apiMgr, AlertViewFactory alertFac, ImageManager imageMgr, NotificationCenter nc, FrameConfigurator frame, Object savedState) {
		super(newView, imageMgr, newProgressView);
		
		this.activity = activity;
		this.logger = log;
		this.apiManager = apiMgr;
		this.alertFactory = alertFac;
		this.imageManager = imageMgr;
		this.notificationCenter = nc;
		this.frameConfigurator = frame;
		this.savedState = savedState;
		
		// Must run after the fields above are set, since the scan adapter is built from them.
		viewTypeCount = initializeAdapters();

		// Lets focusable views inside rows take focus.
		listView.setItemsCanFocus(true);
	}

	@Override
	public void shouldSetImages(boolean doSet){
		this.setImages = doSet;
		// Forwarded so rows built by the scan adapter follow the same setting.
		if (scanAdapter != null){ scanAdapter.setImages = doSet;}
	}

	private int initializeAdapters(){
		showProgressBar();
		int viewTypeCount = 0;
		scanAdapter = new ScanAdapter(activity, this, logger, apiManager, frameConfigurator, alertFactory, imageController, listView, notificationCenter, null, "Collect", savedState, 0);
		scanAdapter.setItemViewTypeStart(viewTypeCount);
		scanAdapter.initialize();
		// The scan adapter's view types start at 0 and take three slots, so this adapter reports 3
		// in all.
		viewTypeCount += 3;
		addDataAdapter(scanAdapter);

		return viewTypeCount;
	}

	@Override
	public void receivedResponse(int responseType){
		super.receivedResponse(responseType);
		// Any response ends the loading state, and the list is then redrawn with the new data.
		hideProgressBar();
		notifyDataSetChanged();
	}

	@Override
	public Object saveInstanceState(){
		return scanAdapter.saveInstanceState();
	}
}
