/*
 * Debug screen that shows the presence locations list. init copies the needed services from the
 * screen globals, createScreen builds the list adapter over them and attaches it to the list view,
 * and onDestroy releases the adapter. init must run before createScreen, because the adapter is
 * built from the fields that init sets.
 */
package com.melmetro.app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.chains.ChainDataSource;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.presence.PresenceController;
import com.melmetro.app.presence.UltrasonicTransmittersDataSource;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

public class PresenceLocationsListScreen extends AppScreen {
	private LocationNotifier locationNotifier;
	private UltrasonicTransmittersDataSource transmittersDataSource;
	private ChainDataSource chainDataSource;
	private ImageManager imageManager;
	private PresenceController presenceController;
	private PresenceLocationsListAdapter listAdapter;
	private ClientFlagsManager clientFlagsManager;

	@Override
	public void init(ScreenGlobals screenGlobals,
			Map<String, String> parameters) {
		this.locationNotifier = screenGlobals.locationNotifier;
		this.transmittersDataSource = screenGlobals.transmittersDataSource;
		this.chainDataSource = screenGlobals.chainDataSource;
		this.imageManager = screenGlobals.imageManager;
		this.presenceController = screenGlobals.presenceController;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(
				R.layout.presence_locations_list_screen, container, false);
		ListView listView = (ListView) mainView.findViewById(R.id.listView);
		// Builds a new adapter on each createScreen call. The adapter reads the last location and
		// the transmitters once, so the list reflects the moment the screen was created.
		this.listAdapter = new PresenceLocationsListAdapter(getContext(),
				this.locationNotifier, this.transmittersDataSource,
				this.chainDataSource, this.imageManager,
				this.presenceController, this.clientFlagsManager, listView);
		listView.setAdapter(this.listAdapter);
		return mainView;
	}

	public void onDestroy() {
		super.onDestroy();
		// The adapter exists only if createScreen ran, hence the null check before releasing its
		// list and image requests.
		if (this.listAdapter != null) {
			this.listAdapter.destroyAdapter();
		}
	}
}
