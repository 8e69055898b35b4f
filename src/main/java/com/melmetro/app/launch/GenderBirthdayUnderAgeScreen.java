/*
 * Displays a fixed under-age notice with no actions. createScreen inflates the layout and sets a
 * cached typeface on its one text view. init ignores both the screen globals and the arguments.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import app.dialog.FontCache;

import java.util.Map;

/**
 * Screen shown to users who are under age
 */
public class GenderBirthdayUnderAgeScreen extends AppScreen {
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.first_use_gender_and_birthday_under_age_screen, container, false);
        TextView textvw = (TextView) v.findViewById(R.id.textView6);
        textvw.setTypeface(FontCache.getTypeface(getContext(), 6));
        return v;
    }

    /**
     * Nothing is read from the arguments, so this screen looks the same for every caller.
     */
    @Override
    public void init(ScreenGlobals sg, Map<String, String> arguments) {

    }
}
