/*
 * Debug screen that shows every debug flag as a row with a description and a checkbox, and adds a
 * form for entering a GPS fix by hand. init must run before onCreateView, because building the
 * views reads flag names, descriptions and current values from the flag store. Each checkbox
 * carries its flag name as a tag, so a single onClick handler knows which flag to flip. The GPS
 * form writes latitude, longitude and accuracy into the flag store, then passes the SDK client's
 * current location to the presence controller and the location notifier.
 */
package com.melmetro.app.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.DebugLabels;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import flags.DebugFlags;
import app.dialog.FontCache;
import location.StoreNearbyNotifier;
import app.presence.PresenceController;
import app.sdk.SdkHolder;

import java.util.ArrayList;
import java.util.Map;

public class DebugFlagScreen extends AppScreen implements View.OnClickListener {
	/**
	 * Flag source set in init; every row, checkbox and GPS field reads or writes through it.
	 */
	public DebugFlags flagStore;
	public PresenceController presence;
	public View gpsContainer;
	public StoreNearbyNotifier locationSource;
	public EditText latText;
	public EditText lngText;
	public EditText accText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setScreenName("Flags Screen");
		ScrollView view = (ScrollView) inflater.inflate(R.layout.debug_flag_screen, null);
		LinearLayout contentView = (LinearLayout) view.findViewById(R.id.debug_flag_screen_content);
		ArrayList<String> flagNames = flagStore.getFlagNames();
		for (int i = 0; i < flagNames.size(); ++i) {
			String flagName = flagNames.get(i);
			RelativeLayout row = createFlagRow(flagName, getContext());
			contentView.addView(row);

			// The GPS form is placed directly below the row of the provided-GPS flag, so it
			// appears only when that flag name is in the list.
			if (flagName.equals("DEBUG_FLAG_USE_PROVIDED_GPS")) {
				contentView.addView(createGpsView(inflater, contentView));
			}
		}
		// The location notifier comes from the application object; the GPS handler null-checks it
		// before use.
		SKApp app = (SKApp) requireActivity().getApplication();
		locationSource = app.offerRecommendationsClient;
		return view;
	}

	@Override
	public void init(ScreenGlobals globals, Map<String, String> params) {
		flagStore = DebugFlags.getInstance();
		presence = globals.shopProfileManager;

	}

	public final CheckBox createFlagCheckBox(String label, Context context) {
		// Sizes here are in pixels: a 60 px tall checkbox pinned to the right edge with a 25 px
		// right margin, centred vertically in the 100 px row.
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
		checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxParams.setMargins(0, 0, 25, 0);
		CheckBox checkBox = new CheckBox(context);
		checkBox.setLayoutParams(checkBoxParams);
		// all new checkboxes get fresh initial values from DebugFlags.
		boolean isChecked = flagStore.isFlagEnabled(label);
		checkBox.setChecked(isChecked);
		// The tag holds the flag name, and onClick reads it back to know which flag to toggle.
		checkBox.setTag(label);
		checkBox.setOnClickListener(this);
		return checkBox;
	}

	public final RelativeLayout createFlagRow(String label, Context context) {
		RelativeLayout container = new RelativeLayout(context);
		// Full-width row 100 px tall, with the description on the left and the checkbox on the
		// right.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 100);
		containerParams.setMargins(0, 10, 0, 10);
		container.setLayoutParams(containerParams);
		container.setBackgroundResource(R.color.white);
		container.setPadding(0, 5, 0, 5);
		// create description, attach to container
		container.addView(createDescriptionView(flagStore.getDescription(label), context));
		// create checkbox, add to container
		container.addView(createFlagCheckBox(label, context));
		return container;
	}

	/**
	 * Shows the label text as it is; createFlagRow passes the flag's description here, not its
	 * name.
	 */
	public final TextView createDescriptionView(String label, Context context) {
		TextView textview = new TextView(context);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.setMargins(20, 0, 0, 0);
		textview.setText(label);
		textview.setTextSize(16f);
		textview.setTextColor(Color.BLACK);
		textview.setGravity(Gravity.LEFT);
		textview.setLayoutParams(textParams);
		return textview;

	}

	// NOTE: these checkboxes just flip the bit in the Debug flags.
	@Override
	public void onClick(View v) {
		// Only the stored flag is flipped here; the checkbox's own click handling updates its
		// check mark, so the two stay in step as long as every click reaches this listener.
		v.setPressed(false);
		String label = (String) v.getTag();
		flagStore.toggleFlag(label);
	}

	public View.OnClickListener gpsButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A field that does not parse as a float, such as an empty one, jumps to the catch and
			// shows an error dialog, and nothing is stored.
			try {
				Float lat = Float.parseFloat(latText.getText().toString());
				Float lng = Float.parseFloat(lngText.getText().toString());
				Float acc = Float.parseFloat(accText.getText().toString());
				if (lat != null && lng != null && acc != null) {
					// Values are stored only when the flag store reports itself enabled; the
					// notifications below are sent either way.
					if (flagStore.isEnabled()) {
						flagStore.setFloat(DebugLabels.DEBUG_LATITUDE_LABEL, lat);
						flagStore.setFloat(DebugLabels.DEBUG_LONGITUDE_LABEL, lng);
						flagStore.setFloat(DebugLabels.DEBUG_ACCURACY_LABEL, acc);
					}
					// notifies presence manager of the new location.
					if (presence != null && SdkHolder.getClient() != null) {
						// The location passed on is whatever the SDK client's location manager
						// reports at that moment, read again for each listener; both calls are
						// skipped when there is no client.
						presence.onLocationChanged(SdkHolder.getClient().getLocationManager().getCurrentLocation());
					}
					// notifies other clients.
					if (locationSource != null && SdkHolder.getClient() != null) {
						locationSource.handleLocationUpdate2(SdkHolder.getClient().getLocationManager().getCurrentLocation());
					}
				}
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				TextView textView = new TextView(getContext());
				textView.setText("Uh oh, had trouble parsing");
				builder.setView(textView);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();

			}
		}

	};

	public final View createGpsView(LayoutInflater inflater, ViewGroup contentView) {
		gpsContainer = inflater.inflate(R.layout.custom_gps_container, contentView, false);
		latText = (EditText) gpsContainer.findViewById(R.id.lat_text);
		// Each field shows the stored value or, if none is stored, the default given here;
		// appending an empty string turns the float into text, so 10.0f shows as 10.0.
		latText.setText(flagStore.getFloat(DebugLabels.DEBUG_LATITUDE_LABEL, 37.446613f) + "");
		lngText = (EditText) gpsContainer.findViewById(R.id.lng_text);
		lngText.setText(flagStore.getFloat(DebugLabels.DEBUG_LONGITUDE_LABEL, -122.15972f) + "");
		accText = (EditText) gpsContainer.findViewById(R.id.acc_text);
		accText.setText(flagStore.getFloat(DebugLabels.DEBUG_ACCURACY_LABEL, 10.0f) + "");
		Button gpsButton = (Button) gpsContainer.findViewById(R.id.set_gps_coord_button);
		gpsButton.setTypeface(FontCache.getTypeface(getContext(), 6));
		// The button reads the three fields kept in latText, lngText and accText through
		// gpsButtonListener.
		gpsButton.setOnClickListener(gpsButtonListener);
		return gpsContainer;
	}
}
