/*
 * Shows a deals introduction whose next button logs a screen event and then routes to the
 * button_url param, or opens WalkInEducationScreen when that param is absent. The click listener
 * reaches the screen through a weak reference and the static goToNext. init must run before any
 * tap so that buttonUrl has been read from the params.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * First-use screen introducing deals; the next button opens the button URL
 * or the walk-in education screen.
 */
public class DealsEducationScreen extends AppScreen {

    public String buttonUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.first_use_v3_deals_education, container, false);

        SKButton nextButton = (SKButton) v.findViewById(R.id.next_button);
        // The listener holds the screen only weakly, so a listener that outlives the screen does
        // not keep it in memory.
        nextButton.setOnClickListener(new NextButtonListener(this));
        return v;
    }

    @Override
    public AppScreen.BackPressedState onBackPressed() {
        return AppScreen.BackPressedState.PERFORM_ACTIVITY_BACK;
    }

    @Override
    public void addLogFields(EventData clientLogRecordToUpdate) {
        super.addLogFields(clientLogRecordToUpdate);
        String flowId = getParams().get("flow_id");
        if (!StringUtils.isNullOrEmpty(flowId)) {
            clientLogRecordToUpdate.setFlowId(flowId);
        }
    }

    public static class NextButtonListener implements View.OnClickListener {

        public WeakReference<DealsEducationScreen> screenRef;

        public NextButtonListener(DealsEducationScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View view) {
            DealsEducationScreen screen = screenRef.get();
            // If the screen has already been collected, the tap is ignored.
            if (screen != null) {
                goToNext(screen);
            }
        }
    }

    public static void goToNext(DealsEducationScreen screen) {
        screen.navigateNext();
    }

    public final void navigateNext() {
        // logging
        EventData eventData = new EventData(29, 7);
        getEventLogger().logEvent(eventData);

        // A missing button_url param leaves this null and selects the fixed next screen, which is
        // sent origin_screen as the string form of 99.
        if (buttonUrl == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("origin_screen", String.valueOf(99));
            goToScreen(WalkInEducationScreen.class, params);
        } else {
            getScreenGlobals().urlHandler.createRouter().handleUrl(buttonUrl);
        }

    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        buttonUrl = params.get("button_url");
    }
}
