package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * API object representing ClientAppUIFlags
 */
@SuppressWarnings("unused")
@Instrumented
public class ClientAppUIFlags extends IAPIObject implements PostProcessable {

	// Should the tabs be enabled
	public Boolean tabNavigationEnabled;
	// The tab titles to be displayed, keyed by tab context
	public Map<String, String> tabContextToTitleMapOverride;
	// The order that the tabs should be displayed in. EX: ["DEALS", "STORES", "BROWSE", "MYSTUFF"]
	public List<String> tabContextOrderOverride;
	//	The tab that should be loaded and focused when the user opens the app
	// EX: "DEALS"
	public String defaultTabContextOverride;
	// Allow deals and stores tabs to be combined into a single tab
	public Boolean useCombinedStoreAndDealsTab;
	/**
	 * Stays null until postProcess runs, since Gson leaves absent keys unset; callers reading raw
	 * parsed flags must handle null.
	 */
	public Boolean preselectAllRecommendedFriends;
	public Boolean showMivaNia;
	public Boolean savingDealsEnabled;
	/**
	 * Defaults to 0 in postProcess when the key is missing.
	 */
	public Integer maxNumberInvalidEmailLogs;
	public Boolean aggregateDealsEnabled;
	// Should the new card linking page be used or not
	public Boolean showNewCardLinkingScreen;
	/**
	 * Defaults to true in postProcess, so a missing key hides the walk-in button.
	 */
	public Boolean dontUseWalkinButton;
	// Same as dontUseWalkinButton, but for iOS
	public Boolean dontUseWalkinButtonIos;

	/**
	 * Defaults to true when absent, so the action button is off unless the server sends false.
	 */
	public Boolean disableActionButtonAndroid;

	public Boolean disableActionButtonIos;

	/**
	 * This flag and the Android one default to false independently; neither is derived from the
	 * other.
	 */
	public Boolean useNewBatteryImplementation;
	public Boolean useNewBatteryImplementationAndroid;

	public Boolean disableUltrasonicWalkins;

	public Boolean disableMicrophonePermission;

	// Enable new left nav drawer feature
	public Boolean enableLeftNavDrawerUx;

	// Values for invite media
	public String allowedInviteMedia;

	/**
	 * postProcess gives this no default, so it can stay null after processing, like the tab
	 * overrides and allowedInviteMedia.
	 */
	public Integer numberOfRecommendations;

	// Parses flags from JSON, optionally filling in defaults
	public static ClientAppUIFlags fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			ClientAppUIFlags flags = !(gson instanceof Gson) ? gson.fromJson(json, ClientAppUIFlags.class)
					: GsonInstrumentation.fromJson(gson, json, ClientAppUIFlags.class);
			// With postProcess false, unset flags stay null and unboxing them into boolean throws.
			if(postProcess)
				flags.postProcess();
			return flags;
		} catch (Exception e) {
			// Any parse failure, including malformed JSON, is swallowed and reported as a null
			// return.
			e.printStackTrace();
		}
		return null;
	}

	// Fills in defaults for flags that were not set
	@Override
	public void postProcess(){
		// Defaults mix true and false per flag, so a missing key is not always "off".
		if (tabNavigationEnabled == null) {
			tabNavigationEnabled = true;
		}
		if (preselectAllRecommendedFriends == null) {
			preselectAllRecommendedFriends = false;
		}
		if (showMivaNia == null) {
			showMivaNia = false;
		}
		if (savingDealsEnabled == null) {
			savingDealsEnabled = true;
		}
		if (maxNumberInvalidEmailLogs == null) {
			maxNumberInvalidEmailLogs = 0;
		}
		if (aggregateDealsEnabled == null) {
			aggregateDealsEnabled = false;
		}
		if (useCombinedStoreAndDealsTab == null) {
			useCombinedStoreAndDealsTab = false;
		}
		if (showNewCardLinkingScreen == null) {
			showNewCardLinkingScreen = false;
		}
		if (dontUseWalkinButton == null) {
			dontUseWalkinButton = true;
		}
		if (dontUseWalkinButtonIos == null) {
			dontUseWalkinButtonIos = true;
		}
		if (disableActionButtonAndroid == null) {
			disableActionButtonAndroid = true;
		}
		if (disableActionButtonIos == null) {
			disableActionButtonIos = true;
		}
		if (useNewBatteryImplementation == null) {
			useNewBatteryImplementation = false;
		}
		if(useNewBatteryImplementationAndroid==null){
			useNewBatteryImplementationAndroid = false;
		}
		if(disableUltrasonicWalkins == null){
			disableUltrasonicWalkins = false;
		}
		if (disableMicrophonePermission == null){
			disableMicrophonePermission = false;
		}
		if(enableLeftNavDrawerUx == null){
			enableLeftNavDrawerUx = false;
		}
	}

	@Override
	public ClientAppUIFlags cloneObject(boolean deepClone) {
		// Round-trips through toString, so the clone depends on toString giving JSON that fromJson
		// accepts; deepClone only chooses whether defaults are reapplied.
		return fromJson(this.toString(), deepClone);
	}
}
