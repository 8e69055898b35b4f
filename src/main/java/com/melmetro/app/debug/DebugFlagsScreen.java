/*
 * Builds a debug screen that lists every flag from SKFlags as a row with a label and a checkbox,
 * and tapping a checkbox flips that flag in the store. While building the rows, it inserts an
 * editor for latitude, longitude and accuracy directly under the DEBUG_FLAG_USE_PROVIDED_GPS row.
 * The editor's button parses the three fields and saves them as floats when debug mode is on. It
 * then pushes the notifier's last location to the presence, store-nearby and check-in controllers.
 * init must run before createScreen, because building the rows reads the flags field.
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
import com.melmetro.app.application.AppDebugFlags;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.location.GPSCheckinController;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.location.StoreNearbyNotifier;
import com.melmetro.app.presence.PresenceController;
import com.melmetro.app.screens.AppScreen;

import java.util.ArrayList;
import java.util.Map;

public class DebugFlagsScreen extends AppScreen implements View.OnClickListener {
	private SKFlags flags;
	private LocationNotifier locationNotifier;
	/**
	 * These four views are assigned only in createGpsCoordContainer, which runs only if the flag
	 * list contains DEBUG_FLAG_USE_PROVIDED_GPS; gpsClick reads the three text fields.
	 */
	private View gpsCoordContainer;
	private EditText debugLatText;
	private EditText debugLngText;
	private EditText debugAccText;
	private PresenceController presenceController;
	private GPSCheckinController gpsCheckinController;
	/**
	 * This and gpsCheckinController are fetched from the application in createScreen rather than
	 * in init, so they stay null until the screen has been built.
	 */
	private StoreNearbyNotifier storeNearbyNotifier;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		flags = SKFlags.getInstance();
		locationNotifier = screenGlobals.locationNotifier;
		presenceController = screenGlobals.presenceController;
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setAppScreenTitle("Flags Screen");
		// The view is inflated with no parent because the returned ScrollView is handed back to
		// AppScreen as the whole screen.
		ScrollView mainView = (ScrollView) inflater.inflate(R.layout.debug_flag_screen, null);
		LinearLayout content = (LinearLayout) mainView.findViewById(R.id.debug_flag_screen_content);
		ArrayList<String> keys = flags.getFlags();
		for (int i = 0; i < keys.size(); ++i) {
			String key = keys.get(i);
			RelativeLayout layout = createFlagContainer(key, getContext());
			content.addView(layout);
			// Checking the key inside the loop puts the coordinate editor immediately below its
			// own flag row; if that flag is absent, no editor or text fields are ever created.
			if (key.equals("DEBUG_FLAG_USE_PROVIDED_GPS")) {
				content.addView(createGpsCoordContainer(inflater, content));
			}
		}
		storeNearbyNotifier = ((SKApp) getBaseActivity().getApplication()).storeNearbyNotifier;
		gpsCheckinController = ((SKApp) getBaseActivity().getApplication()).gpsCheckinController;
		return mainView;
	}

	private RelativeLayout createFlagContainer(String flag, Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		// The row height of 100 and its margins are raw pixels, since LayoutParams does not scale
		// by screen density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
		params.setMargins(0, 10, 0, 10);
		layout.setLayoutParams(params);
		layout.setBackgroundResource(R.color.white);
		layout.setPadding(0, 5, 0, 5);
		layout.addView(createFlagLabel(flags.getFlagDescription(flag), context));
		layout.addView(createFlagCheckBox(flag, context));
		return layout;
	}

	private TextView createFlagLabel(String description, Context context) {
		TextView tv = new TextView(context);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.setMargins(20, 0, 0, 0);
		tv.setText(description);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(textParams);
		return tv;
	}

	private CheckBox createFlagCheckBox(String flag, Context context) {
		// The checkbox gets a fixed 60-pixel height and is pinned to the right edge, so a long
		// description on the left can run beneath it.
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
		checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxParams.setMargins(0, 0, 25, 0);
		CheckBox cb = new CheckBox(context);
		cb.setLayoutParams(checkBoxParams);
		// The box starts from the stored value, and each click toggles both the box and the store,
		// so the two stay in step only if nothing else changes the flag while the screen is open.
		cb.setChecked(flags.isFlagEnabled(flag));
		// The flag key is stored as the tag, so the shared onClick can tell which flag a click
		// belongs to.
		cb.setTag(flag);
		cb.setOnClickListener(this);
		return cb;
	}
	
	public void onClick(View v) {
		v.setPressed(false);
		// Only flag checkboxes use this listener, so every tag here is the flag key set in
		// createFlagCheckBox.
		String key = (String) v.getTag();
		flags.toggleFlag(key);	
	}
	
	private View.OnClickListener gpsClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Any bad or empty field makes Float.parseFloat throw, which skips all saving and
			// notifying and shows the dialog below.
			try {
				Float lat = Float.parseFloat(debugLatText.getText().toString());
				Float lng = Float.parseFloat(debugLngText.getText().toString());
				Float acc = Float.parseFloat(debugAccText.getText().toString());
				if(lat != null && lng != null && acc != null) {
					// The typed values are saved only in debug mode, but the controllers below are
					// notified either way, using locationNotifier's last location rather than the
					// parsed numbers.
					if (flags.isInDebugMode()) {
						flags.putFloat(AppDebugFlags.DEBUG_LAT, lat);
						flags.putFloat(AppDebugFlags.DEBUG_LNG, lng);
						flags.putFloat(AppDebugFlags.DEBUG_ACCURACY, acc);
					}
					if (presenceController != null && locationNotifier != null) {
						presenceController.onLocationReceived(locationNotifier.getLastLocation());					
					}
					if (storeNearbyNotifier != null && locationNotifier != null) {
						storeNearbyNotifier.onLocationReceived(locationNotifier.getLastLocation());
						// This call sits inside the storeNearbyNotifier check, so the check-in
						// controller is notified only when the store-nearby notifier was found.
						gpsCheckinController.onLocationChanged(locationNotifier.getLastLocation());
					}
				} 
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				TextView text = new TextView(getContext());
				text.setText("Uh oh, had trouble parsing");
				builder.setView(text);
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
	
	private View createGpsCoordContainer(LayoutInflater inflater, ViewGroup parent) {
		// attachToRoot is false because createScreen adds the returned view to the content layout
		// itself.
		gpsCoordContainer = inflater.inflate(R.layout.custom_gps_container, parent, false);
		debugLatText = (EditText) gpsCoordContainer.findViewById(R.id.lat_text);
		// Each field starts from the stored float, or from the fixed fallback when none is stored;
		// prefixing with "" turns the float into text that parseFloat reads back, for example
		// 10.0.
		debugLatText.setText(""+flags.getFloat(AppDebugFlags.DEBUG_LAT, 37.446613f));
		debugLngText = (EditText) gpsCoordContainer.findViewById(R.id.lng_text);		
		debugLngText.setText(""+flags.getFloat(AppDebugFlags.DEBUG_LNG, -122.15972f));		
		debugAccText = (EditText) gpsCoordContainer.findViewById(R.id.acc_text);
		debugAccText.setText(""+flags.getFloat(AppDebugFlags.DEBUG_ACCURACY, 10f));		
		Button setGpsButton = (Button) gpsCoordContainer.findViewById(R.id.set_gps_coord_button);
		setGpsButton.setOnClickListener(gpsClick);
		return gpsCoordContainer;			
	}
}
