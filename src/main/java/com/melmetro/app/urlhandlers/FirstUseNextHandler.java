package com.melmetro.app.urlhandlers;

import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.url.URLHandler;

/**
 * Moves first-use onboarding to its next screen.
 */
public class FirstUseNextHandler extends URLHandler {
	public final static String DISPATCHER_KEY = "first_use_next";
	
	public FirstUseNextHandler(FirstUseController firstUseController) {
		this.firstUseController = firstUseController;
	}
	
	/**
	 * Does nothing outside first use.
	 */
	public void execute() {
		// we can only go to the next one if we're in the first use state,
		// otherwise we could leave the app in an unexpected state.
		if (firstUseController.isInFirstUse()) {
			firstUseController.gotoNextScreen();
		}
	}
	
	private FirstUseController firstUseController;
}
