package com.melmetro.app.application;

import com.melmetro.app.activity.IActivityResultListener;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

/**
 * Contract for the activity that owns screen navigation, activity result listeners and popup
 * blocking.
 */
public interface IAppActivity {

	/**
	 * Route to the registration screen
	 * 
	 * @param params
	 *            map of parameters to pass into the registration screen.
	 * @return the registration AppScreen
	 */
	public AppScreen goToRegistration(final Map<String, String> params);

	/**
	 * @param screenClass
	 *            The AppScreen Class to create.
	 * @param params
	 *            map of parameters to pass into the new AppScreen.
	 * @return an AppScreen of class type screenClass if the screen doesn't
	 *         exist. else return the existing screen.
	 */
	public AppScreen goToScreen(
			final Class<? extends AppScreen> screenClass,
			final Map<String, String> params);

	/**
	 * @param screenClass
	 *            The AppScreen Class to create.
	 * @param params
	 *            map of parameters to pass into the new AppScreen.
	 * @param tag
	 *            tag for the screen
	 * @return an AppScreen of class type screenClass if the screen doesn't
	 *         exist. else return the existing screen.
	 */
	public AppScreen goToScreen(
			final Class<? extends AppScreen> screenClass,
			final Map<String, String> params, final String tag);

	/**
	 * Sets the root screen of the top context from screenClass and params, and returns the
	 * resulting AppScreen.
	 */
	public AppScreen setRootScreenForTopContext(final Class<? extends AppScreen> screenClass, 
			final Map<String, String> params);

	/**
	 * Method to add an activity result listener class
	 * @param activity the listener to add
	 */
	public void addActivityResultListener(IActivityResultListener activity);

	/**
	 * Method to remove an activity result listener class
	 * @param activity the listener to remove
	 */
	public void removeActivityResultListener(IActivityResultListener activity);
	
	/** Returns true if popups are blocked from displaying */
	public boolean blocksPopups();
}
