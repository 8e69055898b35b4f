/*
 * Shows a first-use education step with a next button that moves on to the rewards education
 * screen and a learn-how button that opens the walk-in simulation. Taps on both buttons go through
 * one shared listener to two private handlers, and each handler logs a client event before it
 * navigates. When another screen is pushed over this one, onScreenDidHide records that screen's
 * class. If that class is the simulation screen, the return pass hides both buttons in
 * onScreenWillShow. onScreenDidShow then moves on by itself after a short pause, as if next had
 * been tapped.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.onboarding.WalkinSimulationScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FirstUseV2WalkinEducationScreen  extends AppScreen {

	/**
	 * Created in init and used only to post the delayed automatic advance; onScreenDidHide clears
	 * everything posted to it.
	 */
	private Handler handler;

	private SKButton nextButton;
	private SKButton learnHowButton;
	
	/**
	 * Delay in milliseconds between the screen reappearing after the simulation and the automatic
	 * advance.
	 */
	private final int PAUSE_DURATION = 500;
	
	/**
	 * Class of the screen that was on top when this one last hid, or null; set in onScreenDidHide
	 * and cleared in onScreenDidShow once acted on.
	 */
	Class<? extends AppScreen> poppedScreenClass;
	
	

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String,String> params) {
		handler = new Handler();		
	}
		
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.first_use_v3_walkin_education, container, false);

		final ClickListeners clickListeners  = new ClickListeners(this);
		
		nextButton = (SKButton)view.findViewById(R.id.next_button);
		nextButton.setOnClickListener(clickListeners);

		learnHowButton = (SKButton)view.findViewById(R.id.learn_how_button);
		learnHowButton.setOnClickListener(clickListeners);
		
		return view;
	}
	
	@Override
	public void onScreenDidShow() {

		// onScreenWillShow reads this same field, so it has to run before this method clears it;
		// otherwise the buttons would be made visible again.
		if (poppedScreenClass != null && (poppedScreenClass == WalkinSimulationScreen.class)) {
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					handleNextButtonTap();
				}}, PAUSE_DURATION);
		
			poppedScreenClass = null;
		}
	}
	
	@Override
	public void onScreenWillShow() {
		if (poppedScreenClass != null && (poppedScreenClass == WalkinSimulationScreen.class)) {
			nextButton.setVisibility(View.GONE);
			learnHowButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			learnHowButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onScreenDidHide() {
		// Drops any pending automatic advance so it cannot navigate while this screen is hidden.
		handler.removeCallbacksAndMessages(null);
		// A class is recorded only when another screen now sits on top; hiding while still top
		// leaves the field unchanged.
		if (!isTopScreen()) {
			poppedScreenClass = getBaseActivity().getTopScreen().getClass();
		}
	}
	
	private static class ClickListeners implements View.OnClickListener {
		/**
		 * Weak so the listener does not keep the screen alive; clicks that arrive after the screen
		 * is collected are ignored.
		 */
		private WeakReference<FirstUseV2WalkinEducationScreen> screenWeakReference;
		
		public ClickListeners(FirstUseV2WalkinEducationScreen screen) {
			super();
			this.screenWeakReference = new WeakReference<FirstUseV2WalkinEducationScreen>(screen);
		}
		
		@Override
		public void onClick(View clickedView) {
			FirstUseV2WalkinEducationScreen screen = screenWeakReference.get();
			if (screen != null) {
				if (clickedView.getId() == R.id.next_button) {
					screen.handleNextButtonTap();
				} else if (clickedView.getId() == R.id.learn_how_button) {
					screen.handleLearnHowButtonTap();
				}
			}
		}
	}
	
	private void handleNextButtonTap() {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = 29;
        record.action = 7;
        
        eventLogger.detectedEvent(record);
		
        goToScreenInCurrentActivity(FirstUseV2RewardsEducationScreen.class, null);
	}
	
	private void handleLearnHowButtonTap() {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = 95;
        record.action = 7;
        
        eventLogger.detectedEvent(record);
        
        HashMap<String, String> screenParams = new HashMap<String, String>();
        screenParams.put("origin_screen", String.valueOf(100));            
        goToScreenInCurrentActivity(WalkinSimulationScreen.class, screenParams);
	}
	
    @Override    
    public int getPopEnterAnimationRes(Class<? extends AppScreen> originScreenClass) {

        // Coming back from the simulation uses no animation, matching the push to it in
        // getPushExitAnimationRes.
        if(originScreenClass.equals(WalkinSimulationScreen.class)) {
            return R.anim.no_anim;
        } else {
        	return super.getPopEnterAnimationRes(originScreenClass);
        }
    }


    @Override
    public int getPushExitAnimationRes(Class<? extends AppScreen> destScreenClass) {
        if(destScreenClass.equals(WalkinSimulationScreen.class)) {
            return R.anim.no_anim;
        } else {
        	return super.getPushExitAnimationRes(destScreenClass);
        }
    }
    
    @Override
    public BackPressedState onBackPressed() {
    	return BackPressedState.PERFORM_ACTIVITY_BACK;
    }
}
