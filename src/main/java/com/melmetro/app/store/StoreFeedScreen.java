package com.melmetro.app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

/**
 * Screen with no setup that returns no view.
 */
public class StoreFeedScreen extends AppScreen {

    public StoreFeedScreen(){

    }

    @Override
    public void init(ScreenGlobals globals, Map<String, String> parameters) {
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    /** What the offer tiles call after a scan: this screen shows no feed, so there is nothing to reload. */
    public void refreshFeed() {
    }
}
