/*
 * Test screen whose background colour comes from the "color" parameter, defaulting to green. The
 * home button reopens it in the "main" context with no parameters, so it returns to green. The
 * forward button opens another copy whose colour alternates, red going to blue and anything else
 * to red, giving green, red, blue, red.
 */
package com.melmetro.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.util.HashMap;
import java.util.Map;

public class TestScreen extends AppScreen {
	
	public String color;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		color = params.get("color");
		if(color == null) {
			color = "#00FF00";
		}
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_screen, container, false);
		// Color.parseColor throws IllegalArgumentException for a value it cannot parse, so the
		// parameter must be a colour string such as "#FF0000".
		view.setBackgroundColor(Color.parseColor(color));
		
		Button homeButton = (Button) view.findViewById(R.id.home_button);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppScreenActivity activity = (AppScreenActivity) getActivity();
				activity.goToScreen(TestScreen.class, null, "main");
			}
        });
		
		Button forwardButton = (Button) view.findViewById(R.id.forward_button);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppScreenActivity activity = (AppScreenActivity) getActivity();
				HashMap<String, String> params = new HashMap<String, String>();
				if(color.equals("#FF0000")) {
					params.put("color", "#0000FF");
				} else {
					params.put("color", "#FF0000");
				}
				activity.goToScreen(TestScreen.class, params, "main");
			}
        });
		
        return view;
    }
}
