/*
 * Shows a walk-in education step with a next button and a learn-how button. Next logs an event and
 * then opens RewardsEducationScreen or routes the button_url argument; learn-how logs an event and
 * pushes WalkinSimulationScreen. When this screen is hidden without being removed, it records the
 * class of the top screen. If that class is the simulation screen, onScreenStart hides both
 * buttons and onScreenDidShow schedules navigateNext after delayMs on the handler.
 * autoAdvancePending keeps that schedule alive across another hide and show before it fires, and
 * init must run first because it creates the handler.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;
import app.walkin.WalkinSimulationScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WalkInEducationScreen extends AppScreen{
    public String buttonUrl;
    /**
     * Set only when the screen is hidden without being removed, and cleared when onScreenDidShow
     * schedules the auto-advance.
     */
    public Class<? extends AppScreen> pendingScreenClass;
    /**
     * Delay in milliseconds between the screen showing again and the automatic navigateNext.
     */
    public final int delayMs = 500;
    public Handler handler;
    public SKButton nextButton;
    public SKButton learnHowButton;
    private boolean autoAdvancePending;
    /**
     * The flag is cleared before navigating, so a later show does not schedule the advance again.
     */
    private final Runnable autoAdvance = () -> {
        autoAdvancePending = false;
        navigateNext();
    };

    public WalkInEducationScreen() {
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_use_v3_walkin_education, container, false);
        WalkInEducationScreen.WalkInClickListener clickListener = new WalkInEducationScreen.WalkInClickListener(this);

        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(clickListener);

        learnHowButton = view.findViewById(R.id.learn_how_button);
        learnHowButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public int getPushEnterAnimationRes(Class<? extends AppScreen> screenClassFrom) {
        // No animation when arriving from the simulation screen; every other origin uses the
        // default.
        if (screenClassFrom.equals(WalkinSimulationScreen.class)) {
            return R.anim.no_anim;
        } else {
            return super.getPushEnterAnimationRes(screenClassFrom);
        }
    }

    @Override
    public int getPushExitAnimationRes(Class<? extends AppScreen> screenClassTo) {
        // Likewise, pushing the simulation screen runs no exit animation, so the switch between
        // the two screens is not animated in either direction.
        if (screenClassTo.equals(WalkinSimulationScreen.class)) {
            return R.anim.no_anim;
        } else {
            return super.getPushExitAnimationRes(screenClassTo);
        }
    }
    @Override
    public void addLogFields(EventData eventData) {
        super.addLogFields(eventData);
        String flowId = getParams().get("flow_id");
        if (!StringUtils.isEmpty(flowId)) {
            eventData.setFlowId(flowId);
        }
    }

    @Override
    public BackPressedState onBackPressed() {
        // Return to activity upon back navigation
        return BackPressedState.PERFORM_ACTIVITY_BACK;
    }

    @Override
    public void init(ScreenGlobals sg, Map<String, String> args) {
        // The no-argument Handler uses the looper of the thread that calls init, and all later
        // posts and removals go through it.
        handler = new Handler();
        String buttonUrlStr = args.get("button_url");
        this.buttonUrl = buttonUrlStr;
    }

    public final void navigateNext() {
        EventData eventData = new EventData(29, 7);
        getEventLogger().logEvent(eventData);

        if (buttonUrl == null) {
            goToScreen(RewardsEducationScreen.class, null);
        } else {
            screenGlobals.urlHandler.createRouter().handleUrl(buttonUrl);
        }
    }

    public final void navigateToLearnHow() {
        EventData eventData = new EventData(95, 7);
        getEventLogger().logEvent(eventData);

        // The argument map only holds strings, so the origin number is added in its string form.
        HashMap<String, String> args = new HashMap<>();
        args.put("origin_screen", String.valueOf(100));
        goToScreen(WalkinSimulationScreen.class, args);
    }

    public static void onNextClicked(WalkInEducationScreen screen) {
        screen.navigateNext();
    }

    public static void onLearnHowClicked(WalkInEducationScreen screen) {
        screen.navigateToLearnHow();
    }

    @Override
    public void onScreenWillHide() {
        // Any queued auto-advance is cancelled while the screen is hidden; autoAdvancePending
        // stays set, so the next onScreenDidShow queues it again.
        handler.removeCallbacks(autoAdvance);
        // Only a screen that is being covered, not one being removed, records the class of the
        // current top screen.
        if (!isRemoving()) {
            pendingScreenClass = getBaseActivity().getTopScreen().getClass();
        }
    }

    @Override
    public void onScreenDidShow() {
        // Example: after returning from the simulation screen, pendingScreenClass matches, so the
        // flag is set and navigateNext runs 500 ms later; calling removeCallbacks first keeps at
        // most one run queued.
        if (autoAdvancePending || (pendingScreenClass != null && pendingScreenClass == WalkinSimulationScreen.class)) {
            autoAdvancePending = true;
            handler.removeCallbacks(autoAdvance);
            handler.postDelayed(autoAdvance, delayMs);
            pendingScreenClass = null;
        }
    }

    @Override
    public void onScreenStart() {
        // The buttons are hidden only on a return from the simulation screen, when onScreenDidShow
        // makes the screen advance by itself.
        if (pendingScreenClass != null && pendingScreenClass == WalkinSimulationScreen.class) {
            nextButton.setVisibility(View.GONE);
            learnHowButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the screen weakly; clicks are told apart by view id and ignored once the screen is
     * gone.
     */
    public static class WalkInClickListener implements View.OnClickListener {
        public WeakReference<WalkInEducationScreen> screenRef;

        public WalkInClickListener(WalkInEducationScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            WalkInEducationScreen screen = screenRef.get();

            if (screenRef.get() != null) {
                if (v.getId() == R.id.next_button) {
                    onNextClicked(screen);
                } else if (v.getId() == R.id.learn_how_button) {
                    onLearnHowClicked(screen);
                }
            }
        }
    }
}
