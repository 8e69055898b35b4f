/*
 * Shows a list screen whose title reflects the pending purchases count, plus a buy-and-collect
 * link that opens GenericCardLinkingScreen. init must run before createScreen, which reads the
 * services and the enrollment flag that init copies from ScreenGlobals. The title is set once when
 * the view is built, and again each time ACTIVITY_DATA_SOURCE_UPDATED_EVENT arrives. Showing the
 * screen asks the data source to fetch only if its data is stale. onDestroy unregisters the
 * observer and drops the view references.
 */
package com.melmetro.app.updates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.ViewBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class KicksBankScreen extends AppScreen implements INotificationObserver {

	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private AlertViewFactory alertFactory;
	private ViewBuilder viewBuilder;
	private ImageManager imageManager;
	private ActivityDataSource activityDataSource;
	private ButtonDrawableFactory buttonFactory;
	
	private RelativeLayout mainView;
	private ListView listView;
	/**
	 * Read once in init and handed to the adapter; later enrollment changes are not picked up by
	 * this instance.
	 */
	private boolean buyAndCollectEnrolled;


	@Override
	public void init(ScreenGlobals screenGlobals,
			Map<String, String> params) {
		apiManager = screenGlobals.apiManager;
		alertFactory = screenGlobals.alertFactory;
		notificationCenter = screenGlobals.notificationCenter;
		viewBuilder = screenGlobals.viewBuilder;
		imageManager = screenGlobals.imageManager;
		activityDataSource = screenGlobals.activityDataSource;
		buttonFactory = screenGlobals.buttonDrawableFactory;
		buyAndCollectEnrolled = screenGlobals.userAccount.isBuyAndCollectEnrolled();
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The false attachToRoot argument returns the inflated layout itself, which the caller
		// then attaches.
		mainView = (RelativeLayout) inflater.inflate(
				R.layout.kicks_bank_screen, container, false);
		ProgressBar progressBar = (ProgressBar) mainView.findViewById(R.id.progress_bar);
		// The listener goes to the adapter and reaches this screen only through a WeakReference.
		BuyAndCollectClick buyAndCollectClick = new BuyAndCollectClick(this);
		
		listView = (ListView) mainView.findViewById(R.id.listview);
		KicksBankAdapter adapter = new KicksBankAdapter(this, getContext(), apiManager,
				alertFactory, imageManager, listView, notificationCenter, buttonFactory, 
				viewBuilder, progressBar, buyAndCollectClick, buyAndCollectEnrolled);
		listView.setAdapter(adapter);

		// Paired with removeObserver in onDestroy, so a destroyed screen no longer receives title
		// updates.
		notificationCenter
				.addObserver(this, "ACTIVITY_DATA_SOURCE_UPDATED_EVENT");
		// Sets the title right away so it does not wait for the first update event.
		updateHeaderTitle();

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is nulled after removal, so a repeated onDestroy skips the removal.
		if (notificationCenter != null) {
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}
		mainView = null;
		listView = null;
	}

	@Override
	public void onScreenDidShow() {
		super.onScreenDidShow();
		// No title change happens here; the title changes only when the data source posts
		// ACTIVITY_DATA_SOURCE_UPDATED_EVENT.
		activityDataSource.fetchIfStale();
	}

	private void updateHeaderTitle() {
		// Title shows the pending purchases count when it is known
		Integer unviewedKickbacks = activityDataSource.getPendingPurchasesCount();
		String title;
		// A null count means it is not yet known and gives the default title; a count of 3 selects
		// the plural form for 3 with 3 formatted in.
		if (unviewedKickbacks != null) {
			title = getQuantityString(R.plurals.kicks_bank_screen_title, unviewedKickbacks, unviewedKickbacks);
		} else {
			title = getString(R.string.kicks_bank_screen_default_title);
		}

		setAppScreenTitle(title);
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> notification) {
		// Any other event name is ignored.
		if (eventName.equals("ACTIVITY_DATA_SOURCE_UPDATED_EVENT")) {
			updateHeaderTitle();
		} 
	}


	/**
	 * If the screen has been garbage collected when the click arrives, the click does nothing.
	 */
	private static class BuyAndCollectClick implements View.OnClickListener {

		private WeakReference<AppScreen> appScreenRef;

		public BuyAndCollectClick(AppScreen appScreen) {
			appScreenRef = new WeakReference<AppScreen>(appScreen);
		}

		@Override
		public void onClick(View v) {
			AppScreen appScreen = appScreenRef.get();
			if (appScreen != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("origin_element",
						String.valueOf(21));
				appScreen.goToScreen(GenericCardLinkingScreen.class, params);
			}
		}
	}

}
