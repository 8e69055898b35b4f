/*
 * Hosts the saved-items screen and hands nearly all work to a SavesController built in
 * createScreen. The controller gets the context, this screen, the shared globals, the layout's
 * recycler view, the optional default_tab parameter, the event logger and the root view. Each show
 * asks the controller for an initial fetch and fresh saves counts, and refreshes the tab counts
 * once when the controller has flagged that. onScreenDidShow and onDestroy both use the
 * controller, so they rely on createScreen having run first.
 */
package com.melmetro.app.saves;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.util.Map;

public class SavesScreen extends AppScreen {

    private SavesController savesController;

    /**
     * Nothing happens here; createScreen reads params, screenGlobals and eventLogger, which come
     * from AppScreen.
     */
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.saves_screen_title);
        View view = inflater.inflate(R.layout.saves_screen_v2, container, false);
        SKRecyclerView recyclerView = (SKRecyclerView) view.findViewById(R.id.recycler_view);
        String defaultTab = null;
        if (params != null) {
            defaultTab = params.get("default_tab");
        }
        savesController = new SavesController(getContext(), this, screenGlobals, recyclerView, defaultTab, eventLogger, view);
        return view;
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        savesController.maybeMakeInitialFetchForCurrentAdapter();
        savesController.fetchSavesCounts();
        // The flag is cleared after one refresh, so tab counts reload only once per time the
        // controller sets it.
        if (savesController.shouldRefreshTabCounts) {
            savesController.refreshCountsIfTopScreen();
            savesController.shouldRefreshTabCounts = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        savesController.destroy();
    }
}
