/*
 * Builds and runs the app's settings screen, with account rows, notification and media
 * preferences, legal links, and a debug section in debug builds. init copies shared services out
 * of ScreenGlobals, so it must run before createScreen, which dereferences them. createScreen
 * inflates the layout, styles each row through makeButton, subscribes to account and profile
 * events, and fills row states through reloadData. Taps go through onClick by view identity, and
 * rows it does not match fall through to handleDebugSection. Profile privacy and crash-reporting
 * changes finish asynchronously: lastUsedButton records which row started the request, and
 * onNotification completes it.
 */
package com.melmetro.app.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.account.EditProfileScreen;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.account.UserAccountScreen;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.btledetector.BTLEDetectorScreen;
import com.melmetro.app.debug.DebugFlagsScreen;
import com.melmetro.app.debug.DebugLogScreen;
import com.melmetro.app.debug.GPSCheckinDebugScreen;
import com.melmetro.app.debug.PresenceLocationsListScreen;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.gcm.GCMLifeCycle;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.localNotificationCenter.LocalNotificationCenter;
import com.melmetro.app.offline.OfflineDataStore;
import com.melmetro.app.presence.UltrasonicTransmittersDataSource;
import com.melmetro.app.queue.SKPersistentQueue;
import com.melmetro.app.registration.LegalDetailsWebViewLauncher;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.webview.WebViewScreen;
import com.melmetro.app.widget.SKSignalView;
import app.dialog.SignalViewFactory;
import app.fetch.CommManagerHolder;
import com.melmetro.sdk.core.SettingsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every row made by makeButton except the signal detection row, as
 * the item listener of the autoplay spinner, and as an observer of the seven events subscribed in
 * createScreen.
 */
public class MoreScreen extends AppScreen implements View.OnClickListener, AdapterView.OnItemSelectedListener, INotificationObserver {

	/**
	 * These services come from ScreenGlobals in init and are shared with the rest of the app; this
	 * screen only holds references to them.
	 */
	private NotificationCenter notificationCenter;
	private AppPreferences appPrefs;
	private ClientFlagsManager clientFlagsManager;
	private SKLogger logger;
	private ButtonDrawableFactory buttonDrawableFactory;
	private UserAccount userAccount;
	private SKPersistentQueue apiReqQueueController;
	private SKPersistentQueue apiAwardQueueController;
	private LocalNotificationCenter localNotificationCenter;
	private GCMLifeCycle gcmLifeCycle;
	private APIManager apiManager;
	private AlertViewFactory alertFactory;
	private SignalViewFactory skSignalViewFactory;
	/**
	 * Created only in the country-specific branch of createScreen, so it is null whenever
	 * privacyPolicyButton is null.
	 */
	private LegalDetailsWebViewLauncher privacyPolicyLauncher;
	private APICache apiCache;
	private ProfileInfo profileInfo;
	private URLDispatcher urlDispatcher;

	// Views
	private View mainView;
	/**
	 * Row views found in mainView and compared by reference in onClick, so each field must hold
	 * the exact view that makeButton wired.
	 */
	private View loginButton;
	private View myProfileButton;
	/**
	 * Progress indicator shared by the profile-privacy and crash-reporting rows; onClick shows it
	 * when a request starts and onNotification hides it on success or failure.
	 */
	private View myProfileSpinner;
	private View accountSettingsButton;
	private View editProfileButton;
	private View buyAndCollectButton;
	private View facebookConnectButton;
	private View pushNotificationsButton;
	private View soundsButton;
	private View vibrateButton;
	private View localNoticesButton;
	private View rulesButton;
	private View aboutButton;
	private View shopBeaconSignalButton;
	private View logcatButton;
	private View presenceLocationsListButton;
	private View gpsCheckinLocationsListButton;
	private View clearStoredTransmittersButton;
	/**
	 * Its item positions follow the settings_video_array resource and the SPINNER_OPTION constants
	 * below.
	 */
	private Spinner autoplaySpinner;
	private SKSignalView signalView;
	private View privacyPolicyButton;
	private View geofencingButton;
	private View showGeofencingLogsButton;
	private View resetAppButton;
	private View showClearWalkinHistoryButton;
	private View showClearPresenceEventsButton;
	private View crashlyticsButton;
	/**
	 * Holds whichever of myProfileButton or crashlyticsButton last started an asynchronous profile
	 * change, so onNotification knows which checkbox to update or which error to show.
	 */
	private View lastUsedButton;

	private OfflineDataStore offlineDataStore;

	/**
	 * Debug rows in this group and below are set only by populateDebugSection; in release builds
	 * they stay null and match no tapped view.
	 */
	private View experimentButton;
	private View sdkSettingsButton;
	private View requestOverlaysButton;

	private View switchToProductionButton;
	private View switchToStagingButton;
	private View switchToQaButton;
	private View switchToContentPreviewButton;
	private View switchToPodOGoldButton;
	private View switchToShopportunityButton;
	private View switchToPseudoLocButton;
	private View switchToPartnerTestButton;
	private View switchToLocalButton;
	private View testSKLinksButton;

	private View launchSKLinkButton;

	/**
	 * Created lazily on the first overlay request and reused afterwards; onDestroy releases it if
	 * it exists.
	 */
	private SampleOverlayDialogHandler sampleOverlayDialogHandler;
	private View flagsScreenButton;
	private UserAccountDataSource userAccountDataSource;
	private UltrasonicTransmittersDataSource transmittersDataSource;
	private View syncContactsButton;
	private Authenticator authenticator;

	/**
	 * Stores references only and builds no views; userAccount is assigned twice from the same
	 * source, which leaves the same value.
	 */
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		notificationCenter = screenGlobals.notificationCenter;
		appPrefs = screenGlobals.appPrefs;
		userAccount = screenGlobals.userAccount;
		clientFlagsManager = screenGlobals.clientFlagsManager;
		logger = screenGlobals.logger;
		buttonDrawableFactory = screenGlobals.buttonDrawableFactory;
		apiReqQueueController = screenGlobals.apiRequestQueueController;
		apiAwardQueueController = screenGlobals.apiAwardQueueController;
		userAccount = screenGlobals.userAccount;
		apiManager = screenGlobals.apiManager;
		alertFactory = screenGlobals.alertFactory;
		skSignalViewFactory = screenGlobals.skSignalViewFactory;
		localNotificationCenter = screenGlobals.localNotificationCenter;
		gcmLifeCycle = screenGlobals.gcmLifeCycle;
		apiCache = screenGlobals.apiCache;
		profileInfo = screenGlobals.profileInfo;
		// One dispatcher is taken from the factory per screen and reused by the launch-link
		// dialog.
		urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		userAccountDataSource = screenGlobals.userAccountDataSource;
		offlineDataStore = screenGlobals.offlineDataStore;
		transmittersDataSource = screenGlobals.transmittersDataSource;
		authenticator = screenGlobals.authenticator;

	}

	/**
	 * Order matters here: the bitmaps must exist before any makeButton call, and every row field
	 * must be set before reloadData reads it.
	 */
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setAppScreenTitle(R.string.settings_screen_title);
		// These subscriptions are removed together by removeObserver(this) in onDestroy.
		notificationCenter.addObserver(this, "RegistrationRequestSuccess");
		notificationCenter.addObserver(this, "LogoutRequestSuccess");
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		notificationCenter.addObserver(this, "UserAccountInfoUpdatedEvent");
		notificationCenter.addObserver(this, "ProfileSetPrivacySuccessEvent");
		notificationCenter.addObserver(this, "ProfileSetPrivacyFailedEvent");
		notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");

		// inflate
		mainView = inflater.inflate(R.layout.more_screen, null);

		// make buttons configurable
		row = BitmapFactory.decodeResource(mainView.getResources(), R.drawable.setting_row);
		// Each row background is drawn from one of these bitmaps by its place in a group: top,
		// middle, bottom, or the standalone row used by the autoplay item.
		rowTop = BitmapFactory.decodeResource(mainView.getResources(), R.drawable.setting_row_top);
		rowRest = BitmapFactory.decodeResource(mainView.getResources(), R.drawable.setting_row_middle);
		rowBottom = BitmapFactory.decodeResource(mainView.getResources(), R.drawable.setting_row_bottom);
		lastUsedButton = null; // only for use with visible spinner

		// Top rows open a group and bottom rows close it, so a row that moves between branches
		// also changes its bitmap, as the profile row does below.
		loginButton = makeButton(R.id.more_login_item, rowTop);
		accountSettingsButton = makeButton(R.id.more_account_settings_item, rowTop);
		editProfileButton = makeButton(R.id.more_edit_profile_item, rowRest);
		buyAndCollectButton = makeButton(R.id.more_bnc_item, rowRest);
		facebookConnectButton = makeButton(R.id.more_facebook_connect_item, rowRest);
		pushNotificationsButton = makeButton(R.id.more_push_notification_item, rowRest);
		vibrateButton = makeButton(R.id.more_vibrate_item, rowRest);
		soundsButton = makeButton(R.id.more_sound_item, rowRest);
		localNoticesButton = makeButton(R.id.more_local_notices_item, rowRest);
		geofencingButton = makeButton(R.id.more_geofencing_item, rowRest);
		crashlyticsButton = makeButton(R.id.more_crashlytics_item, rowRest);
		// For the one country code tested here, the profile row becomes a middle row, the
		// crash-reporting row is shown, and the privacy-policy row is added as the new bottom row;
		// otherwise the profile row closes the group.
		if (userAccount.getCountry().intValue() == 58) {
			myProfileButton = makeButton(R.id.more_my_profile_item, rowRest);
			crashlyticsButton.setVisibility(View.VISIBLE);
			privacyPolicyLauncher = new LegalDetailsWebViewLauncher(getBaseActivity(), 2, clientFlagsManager);
			mainView.findViewById(R.id.more_privacy_policy_item).setVisibility(View.VISIBLE);
			privacyPolicyButton = makeButton(R.id.more_privacy_policy_item, rowBottom);
		} else {
			myProfileButton = makeButton(R.id.more_my_profile_item, rowBottom);
		}
		// The spinner is looked up but not passed through makeButton, so it gets no background and
		// no click listener.
		myProfileSpinner = mainView.findViewById(R.id.more_my_profile_spinner);
		rulesButton = makeButton(R.id.more_rules_item, rowTop);
		aboutButton = makeButton(R.id.more_about_item, rowBottom);

		// The user-id row gets a background and a click listener, but no branch in onClick or
		// handleDebugSection matches it, so a tap only logs "Unknown".
		makeButton(R.id.user_id_item, rowTop);
		setUserId();

		// Its onClick branch sets no row name, so a tap opens the detector screen and logs
		// "Unknown"; the signal detection row below is the only id for which makeButton attaches
		// no listener.
		shopBeaconSignalButton = makeButton(R.id.shop_beacon_detection_item, rowRest);

		// signal view item
		makeButton(R.id.signal_detection_item, rowBottom);

		// video autoplay spinner
		autoplaySpinner = (Spinner)mainView.findViewById(R.id.autoplay_video_select_spinner);
		// The adapter shows the strings of settings_video_array, so their order must line up with
		// SPINNER_OPTION_AUTOPLAY_ALL (0), WIFI_ONLY (1) and NONE (2).
		View autoplayLayout = mainView.findViewById(R.id.autoplay_video_setting_item);
		String[] autoplayVideoOptionsArray = getResources().getStringArray(R.array.settings_video_array);
		ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.spinner_item, R.id.spinner_item_text, autoplayVideoOptionsArray);
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		autoplaySpinner.setAdapter(dataAdapter);
		// The spinner row uses the standalone row bitmap because it is not part of a top, middle
		// and bottom group.
		autoplayLayout.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(row));
		autoplaySpinner.setOnItemSelectedListener(this);


		// signal view
		signalView = skSignalViewFactory.createView(getContext());
		// The factory-made signal view is placed inside the signal detection row, vertically
		// centred and pinned to its right edge; onDestroy returns it to the factory.
		RelativeLayout signalLayout = (RelativeLayout)mainView.findViewById(R.id.signal_detection_item);
		signalLayout.addView(signalView);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		signalView.setLayoutParams(layoutParams);

		// version name
		try {
			// Kept in a field because the about screen title reuses it; if the package lookup
			// throws, versionName stays null and the about row keeps its layout text.
			versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;

			TextView aboutButtonText = (TextView) mainView.findViewById(R.id.more_about_button);
			aboutButtonText.setText(String.format(getString(R.string.settings_screen_version), versionName));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// data
		populateDebugSection();
		// Runs last so every row field, including the debug ones, is already set when the states
		// are filled in.
		reloadData();

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notificationCenter.removeObserver(this);
		if (signalView != null) {
			skSignalViewFactory.destroyView(signalView);
		}
		if(sampleOverlayDialogHandler != null) {
			sampleOverlayDialogHandler.destroy();
		}
	}

	/**
	 * Looks up the view by id, sets a fresh button drawable made from the given bitmap, and
	 * attaches this screen as click listener for every id except the signal detection row; callers
	 * keep the returned view for identity checks in onClick.
	 */
	private View makeButton(int viewId, Bitmap bitmap) {
		View tv = mainView.findViewById(viewId);
		tv.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(bitmap));
		if (viewId != R.id.signal_detection_item) {
			tv.setOnClickListener(this);
		}
		return tv;
	}

	/**
	 * Decoded in createScreen and read by makeButton, including the later calls from
	 * populateDebugSection.
	 */
	Bitmap row;
	Bitmap rowTop;
	Bitmap rowRest;
	Bitmap rowBottom;
	String versionName;

	/**
	 * Flips only the selected state of the row's checkbox child; each caller updates the matching
	 * preference itself.
	 */
	private void toggleButton(View view) {
		View checkbox = view.findViewById(R.id.checkbox);
		checkbox.setSelected(!checkbox.isSelected());
	}

	/**
	 * Sets the row's checkbox child to the given state, used when reloading from preferences or
	 * the profile.
	 */
	private void setChecked(View view, boolean on) {
		view.findViewById(R.id.checkbox).setSelected(on);
	}

	/**
	 * Formats the current user id into the user-id row's text; reloadData calls it again so the
	 * text follows account changes.
	 */
	private void setUserId() {
		TextView userIdButtonText = (TextView)mainView.findViewById(R.id.user_id_button);
		userIdButtonText.setText(String.format(getString(R.string.settings_screen_user_id), userAccount.getUserId()));
	}

	/**
	 * Recomputes row visibility and checkbox states from the account, the preferences and the
	 * profile; createScreen calls it once and onNotification calls it on account and profile
	 * events.
	 */
	private void reloadData() {

		// An unregistered user sees only the login row in the account group; all the rows that
		// need an account are hidden.
		if (!userAccount.isRegistered()) {
			loginButton.setVisibility(View.VISIBLE);
			editProfileButton.setVisibility(View.GONE);
			accountSettingsButton.setVisibility(View.GONE);
			buyAndCollectButton.setVisibility(View.GONE);
			facebookConnectButton.setVisibility(View.GONE);
		} else {
			loginButton.setVisibility(View.GONE);
			accountSettingsButton.setVisibility(View.VISIBLE);
			editProfileButton.setVisibility(View.VISIBLE);

			// Shown only when both the account and the client flags enable buy and collect, as
			// buyAndCollectEnabled computes.
			if (buyAndCollectEnabled()) {
				buyAndCollectButton.setVisibility(View.VISIBLE);
			} else {
				buyAndCollectButton.setVisibility(View.GONE);
			}

			if (!userAccount.isFacebookConnected()) {
				facebookConnectButton.setVisibility(View.VISIBLE);
			} else {
				facebookConnectButton.setVisibility(View.GONE);
			}
		}

		setUserId();
		
		setChecked(pushNotificationsButton, appPrefs.arePushNotificationsEnabled()); 
		setChecked(soundsButton, appPrefs.isSoundEnabled());
		setChecked(vibrateButton, appPrefs.isVibrateEnabled());
		setChecked(localNoticesButton, appPrefs.areNotificationsEnabled());
		setChecked(geofencingButton, FeatureFlagHelper.isNearOrInStoreNotificationEnabled(appPrefs, clientFlagsManager));
		// The profile-backed rows are updated only once a profile is loaded, and on each such
		// reload the crash-reporting choice is also passed to CrashlyticsWrapper.
		if (profileInfo != null && profileInfo.profile != null) {
			setChecked(myProfileButton, !profileInfo.profile.isPrivate);
			setChecked(crashlyticsButton, !profileInfo.profile.crashReportingDisabled);
			CrashlyticsWrapper.getInstance().recordUserPreference(!profileInfo.profile.crashReportingDisabled);
		}

		// Example: WiFi on and cellular on selects position 0, WiFi on and cellular off selects 1,
		// and WiFi off selects 2 whatever the cellular value.
		if(appPrefs.isAutoPlayOnWifi()) {
			if(appPrefs.isAutoPlayOnCellular()) {
				autoplaySpinner.setSelection(SPINNER_OPTION_AUTOPLAY_ALL, false);					
			} else {
				autoplaySpinner.setSelection(SPINNER_OPTION_AUTOPLAY_WIFI_ONLY, false);
			}
		} else {
			autoplaySpinner.setSelection(SPINNER_OPTION_AUTOPLAY_NONE, false);
		}
	}

	/**
	 * Positions in the autoplay spinner; onItemSelected and reloadData both rely on these matching
	 * the array order.
	 */
	private final int SPINNER_OPTION_AUTOPLAY_ALL = 0;
	private final int SPINNER_OPTION_AUTOPLAY_WIFI_ONLY = 1;
	private final int SPINNER_OPTION_AUTOPLAY_NONE = 2;

	/**
	 * Matches the tapped view against each row field in turn, runs that row's action, and sets a
	 * row name for analytics; unmatched views go to handleDebugSection. logMoreRowTap runs on
	 * every tap, logging "Unknown" when no name was set.
	 */
	@Override
	public void onClick(View view) {

		// Visual feedback
		view.setPressed(false);

		String rowName = null;
		if (view == loginButton) {
			Map<String, String> params = new HashMap<String, String>();
			// The origin value is passed as a string because screen params are a String map;
			// onScreenDidShow sends the same value.
			params.put("origin_screen", String.valueOf(39));
			goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerV3Screen.class, params);
			rowName = "Login";
		} else if (view == accountSettingsButton) {
			goToScreen(UserAccountScreen.class, null, "register");
			rowName = "AccountSettings";
		} else if (view == editProfileButton) {
			goToScreen(EditProfileScreen.class, params);
			rowName = "AboutYou";
		} else if (view == buyAndCollectButton) {
			// Checked again at tap time; if it is disabled now, nothing opens and the tap logs
			// "Unknown".
			if (buyAndCollectEnabled()) {
				rowName = "BuyAndCollect";
				goToScreen(GenericCardLinkingScreen.class, null);
			}
		} else if (view == facebookConnectButton) {
			rowName = "FacebookConnect";
			authenticator.authenticate(Authenticator.AuthAction.CONNECT, Authenticator.AuthMedium.FACEBOOK);
		} else if (view == pushNotificationsButton) {
			rowName = "NotificationSettings";
			// The checkbox and preference are flipped first, and the new preference value then
			// decides whether push is disabled or enabled.
			toggleButton(pushNotificationsButton);
			appPrefs.togglePushNotificationsEnabled();
			if (!appPrefs.arePushNotificationsEnabled()) {
				gcmLifeCycle.disablePush();
			} else {
				gcmLifeCycle.enablePush();
			}
		} else if (view == vibrateButton) {
			rowName = "Vibrations";
			toggleButton(vibrateButton);
			// The push layer gets the negation of the current preference before that preference is
			// toggled, so both end with the same new value: with vibrate on, the push layer gets
			// false and the preference then becomes false. Swapping these two lines would pass the
			// old value.
			gcmLifeCycle.setVibrateEnabled(!appPrefs.isVibrateEnabled());
			appPrefs.toggleVibrateEnabled();

		} else if (view == soundsButton) {
			rowName = "Sounds";
			toggleButton(soundsButton);
			gcmLifeCycle.setSoundEnabled(!appPrefs.isSoundEnabled());
			appPrefs.toggleSoundsEnabled();
		} else if (view == localNoticesButton) {
			rowName = "LocalNotices";
			toggleButton(localNoticesButton);
			// Reads the current value before writing its opposite; turning off cancels scheduled
			// pull notifications and turning on reloads them.
			if (appPrefs.areNotificationsEnabled()) {
				appPrefs.setNotificationsEnabled(false);
				localNotificationCenter.cancelAllPullNotifications();
			} else {
				appPrefs.setNotificationsEnabled(true);
				localNotificationCenter.reloadPullNotifications();
			}
		} else if (view == myProfileButton) {
			// The privacy change completes asynchronously: the checkbox is not flipped here, and
			// onNotification sets it from the profile once the success event arrives.
			rowName = "myProfile";
			lastUsedButton = myProfileButton;
			profileInfo.toggleProfilePrivacy();
			myProfileSpinner.setVisibility(View.VISIBLE);
		} else if (view == aboutButton) {
			// Opens the first configured about URL with the version in the title; when the list is
			// null or empty nothing opens, but the tap is still logged as "About".
			if (clientFlagsManager.clientFlags.aboutMelmetroUrls !=  null && clientFlagsManager.clientFlags.aboutMelmetroUrls.size() > 0) {
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("url", clientFlagsManager.clientFlags.aboutMelmetroUrls.get(0));
				args.put("header_title", getString(R.string.melmetro_about_screen_title,versionName));
				goToScreen(WebViewScreen.class, args);
			}
			rowName = "About";

		} else if (view == rulesButton) {
			if (clientFlagsManager.clientFlags.howItWorksUrls !=  null && clientFlagsManager.clientFlags.howItWorksUrls.size() > 0) {
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("url", clientFlagsManager.clientFlags.howItWorksUrls.get(0));
				args.put("header_title", getString(R.string.melmetro_rules_screen_title));
				goToScreen(WebViewScreen.class, args);
			}
			rowName = "Rules";
		} else if (view == shopBeaconSignalButton) {
			goToScreen(BTLEDetectorScreen.class, null);
		} else if (view == privacyPolicyButton) {
			// The launcher is only non-null when this row exists, since both are created in the
			// same branch of createScreen.
			privacyPolicyLauncher.onClick(privacyPolicyButton);
			rowName = "Privacy Policy";
		} else if (view == geofencingButton) {
			rowName = "Notifications Near/In Stores";
			toggleButton(geofencingButton);
			// Stores the opposite of the effective value that FeatureFlagHelper derives from
			// preferences and client flags, not simply the opposite of a stored preference.
			appPrefs.setGeofencingNotificationsEnabled(!FeatureFlagHelper.isNearOrInStoreNotificationEnabled(appPrefs, clientFlagsManager));
		} else if (view == crashlyticsButton) {
			rowName = "Crashlytics";
			lastUsedButton = crashlyticsButton;
			// lastUsedButton is set even when no profile is loaded, but the request and the
			// spinner only start when the profile exists.
			if (profileInfo != null && profileInfo.profile != null) {
				profileInfo.setCrashReportingDisabled(!profileInfo.profile.crashReportingDisabled);
				myProfileSpinner.setVisibility(View.VISIBLE);
			}
		} else {
			handleDebugSection(view);
		}
		logMoreRowTap(rowName);
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int index, long id) {
		String rowName = null;
		if(spinner == autoplaySpinner) {
			// An index outside 0 to 2 changes no preference but is still logged as "Video
			// settings".
			switch (index) {
			case SPINNER_OPTION_AUTOPLAY_ALL: {
				appPrefs.setAutoplayVideoOnCellularEnabled(true);
				appPrefs.setAutoplayVideoOnWifiEnable(true);
				break;
			}
			case SPINNER_OPTION_AUTOPLAY_WIFI_ONLY: {
				appPrefs.setAutoplayVideoOnCellularEnabled(false);
				appPrefs.setAutoplayVideoOnWifiEnable(true);
				break;
			}
			case SPINNER_OPTION_AUTOPLAY_NONE: {
				appPrefs.setAutoplayVideoOnCellularEnabled(false);
				appPrefs.setAutoplayVideoOnWifiEnable(false);
				break;
			}
			}
			rowName = "Video settings";			
		}
		logMoreRowTap(rowName);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing
	}

	/**
	 * Handles the taps onClick did not match; in release builds every debug field is null, so no
	 * branch matches and nothing happens.
	 */
	private void handleDebugSection(View view) {
		if (view == experimentButton) {
  			// The dialog is prefilled with the current experiment id, and OK saves the typed text
  			// only when it is not empty; an empty entry leaves the old id in place.
  			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Set GroupConfig Id");
			final EditText text = new EditText(getContext());
			String userExpText = userAccount.getExperimentId();
			if (userExpText != null) {
				text.setText(userExpText);
			}
			text.setLines(1);
  
			builder.setView(text);
  
			builder.setPositiveButton(R.string.common_alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String groupConfigId = text.getEditableText().toString();
					if (groupConfigId != null && groupConfigId.length() > 0) {
						userAccount.setExperimentId(groupConfigId);
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.common_alert_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
			AlertViewFactory.setCustomViewMargin(text);
		} else if (view == flagsScreenButton) {
			goToScreen(DebugFlagsScreen.class, null);
		} else if (view == resetAppButton) {
			// Clears local preferences, resets the current user with a reason code, empties both
			// persistent API queues, and purges both caches.
			appPrefs.clearAppPrefs();
			userAccountDataSource.resetCurrentUserWithReason(11);
			apiReqQueueController.clear();
			apiAwardQueueController.clear();
			apiCache.clearAll();
			CommManagerHolder.getInstance().purgeCache();

		} else if (view == clearStoredTransmittersButton) {
			// Clears two offline data categories and the stored ultrasonic transmitters.
			offlineDataStore.clearCategory(4);
			offlineDataStore.clearCategory(3);
			transmittersDataSource.clear();
		} else if (view == showClearWalkinHistoryButton) {
			// The log screen receives a tag filter so it shows only matching entries; the logcat
			// row below opens it without a filter.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tagFilter","walkin");
			goToScreen(DebugLogScreen.class, params);
		} else if (view == showClearPresenceEventsButton) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tagFilter","presence");
			goToScreen(DebugLogScreen.class, params);
		} else if (view == showGeofencingLogsButton) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tagFilter","GEOFENCE2");
			goToScreen(DebugLogScreen.class, params);
		} else if (view == syncContactsButton) {
			// no action
		} else if (view == logcatButton) {
			goToScreen(DebugLogScreen.class, null);
		} else if (view == presenceLocationsListButton) {
			goToScreen(PresenceLocationsListScreen.class, null);
		} else if (view == gpsCheckinLocationsListButton) {
			goToScreen(GPSCheckinDebugScreen.class, null);
		} else if (view == launchSKLinkButton) {
			showLaunchSKLinkDialog();
		} else if (view == testSKLinksButton) {
			// Builds the link-testing URL from the app's current authority, so it follows any
			// environment switch.
			String url = "http://" + ((SKApp)getBaseActivity().getApplication()).getAuthority() + "/melmetro/v1/whatever/sk_link_testing?mode=app";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", url);
			goToScreen(WebViewScreen.class, params);
		} else if (view == requestOverlaysButton) {
			getSampleOverlays();
		} else if (view == sdkSettingsButton) {
			// The SDK settings are a separate Activity, so they are started with an Intent instead
			// of goToScreen.
			Intent sdkSettings = new Intent(getContext(), SettingsActivity.class);
			startActivity(sdkSettings);
		} else if (view == switchToProductionButton) {
			// Each environment row passes a display label and a default authority that the tester
			// can edit in the dialog; the local row reads its authority from a string resource.
			showSwitchEnvironmentDialog("production", "app.melmetro.com");
		} else if (view == switchToStagingButton) {
			showSwitchEnvironmentDialog("staging", "alpha.melmetro.com");
		} else if (view == switchToQaButton) {
			showSwitchEnvironmentDialog("qa", "beta.melmetro.com");
		} else if (view == switchToContentPreviewButton) {
			showSwitchEnvironmentDialog("contentpreview", "contentpreview.melmetro.com");
		} else if (view == switchToPodOGoldButton) {
			showSwitchEnvironmentDialog("pod o gold", "treatyourself.melmetro.com");
		} else if (view == switchToShopportunityButton) {
			showSwitchEnvironmentDialog("shopportunity", "shopportunity.melmetro.com");
		} else if (view == switchToPseudoLocButton) {
			showSwitchEnvironmentDialog("pseudoloc", "pseudoloc.melmetro.com");
		} else if (view == switchToPartnerTestButton) {
			showSwitchEnvironmentDialog("partnertest", "partnertestapp.melmetro.com");
		} else if (view == switchToLocalButton) {
			showSwitchEnvironmentDialog("localhost", getString(R.string.LOCAL_AUTHORITY));
		}
	}

	/**
	 * A debug build shows the debug section: the build and server, the flags, the logs, the QA tools and the
	 * environment switches. A release build keeps it hidden.
	 */
	private void populateDebugSection() {
		// On an early return every debug field stays null, which keeps handleDebugSection from
		// matching anything.
		if (!((SKApp) getBaseActivity().getApplication()).debugMode()) {
			return;
		}
		mainView.findViewById(R.id.more_debug_section).setVisibility(View.VISIBLE);
		showRevisionNumber();
		showServerUrl();
		// The tools form one group from the flags row (top) to the link-test row (bottom), and the
		// environment switches form a second group from production (top) to local (bottom).
		flagsScreenButton = makeButton(R.id.more_debug_flags_item, rowTop);
		logcatButton = makeButton(R.id.more_debug_logcat_item, rowRest);
		showGeofencingLogsButton = makeButton(R.id.more_debug_geofencing_logs_item, rowRest);
		showClearWalkinHistoryButton = makeButton(R.id.more_debug_walkin_history_item, rowRest);
		showClearPresenceEventsButton = makeButton(R.id.more_debug_presence_events_item, rowRest);
		presenceLocationsListButton = makeButton(R.id.more_debug_presence_locations_item, rowRest);
		gpsCheckinLocationsListButton = makeButton(R.id.more_debug_gps_checkin_locations_item, rowRest);
		clearStoredTransmittersButton = makeButton(R.id.more_debug_clear_transmitters_item, rowRest);
		experimentButton = makeButton(R.id.more_debug_experiment_item, rowRest);
		resetAppButton = makeButton(R.id.more_debug_reset_app_item, rowRest);
		syncContactsButton = makeButton(R.id.more_debug_sync_contacts_item, rowRest);
		requestOverlaysButton = makeButton(R.id.more_debug_request_overlays_item, rowRest);
		sdkSettingsButton = makeButton(R.id.more_debug_sdk_settings_item, rowRest);
		launchSKLinkButton = makeButton(R.id.more_debug_launch_sk_link_item, rowRest);
		testSKLinksButton = makeButton(R.id.more_debug_test_sk_links_item, rowBottom);
		switchToProductionButton = makeButton(R.id.more_debug_switch_to_production_item, rowTop);
		switchToStagingButton = makeButton(R.id.more_debug_switch_to_staging_item, rowRest);
		switchToQaButton = makeButton(R.id.more_debug_switch_to_qa_item, rowRest);
		switchToContentPreviewButton = makeButton(R.id.more_debug_switch_to_content_preview_item, rowRest);
		switchToPodOGoldButton = makeButton(R.id.more_debug_switch_to_pod_o_gold_item, rowRest);
		switchToShopportunityButton = makeButton(R.id.more_debug_switch_to_shopportunity_item, rowRest);
		switchToPseudoLocButton = makeButton(R.id.more_debug_switch_to_pseudoloc_item, rowRest);
		switchToPartnerTestButton = makeButton(R.id.more_debug_switch_to_partner_test_item, rowRest);
		switchToLocalButton = makeButton(R.id.more_debug_switch_to_local_item, rowBottom);
	}

	private void showRevisionNumber() {
		// Shown only when the static revision is set and the layout contains the revision view.
		if (SKApp.gitRevision != null) {
			TextView gitRevNumberTextView = (TextView)mainView.findViewById(R.id.git_revision);
			if (gitRevNumberTextView != null) {
				String revMsg = "SHA: " + SKApp.gitRevision;
				gitRevNumberTextView.setText(revMsg);
			}
		}
	}

	/**
	 * Shows the authority the app currently talks to, read from the application object, when the
	 * layout has the server URL view.
	 */
	private void showServerUrl() {
		TextView userIdText = (TextView)mainView.findViewById(R.id.server_url);
		if (userIdText != null) {
			String userIdMsg = "URL: http://" + ((SKApp)getBaseActivity().getApplication()).getAuthority();
			userIdText.setText(userIdMsg);
		}
	}

	/**
	 * The authority field is editable, so Yes sends whatever text is in it with the environment
	 * label in a reset_environment event, then finishes the hosting activity; the switch itself is
	 * done by whoever observes that event.
	 */
	private void showSwitchEnvironmentDialog(final String env, final String authority) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Are you sure you want to switch to: " + env);
		final EditText text = new EditText(getContext());
		text.setText(authority);
		builder.setView(text);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("change_environment", env);
				args.put("env_authority", text.getText().toString());
				notificationCenter.notifyEvent("reset_environment", args);
				dialog.dismiss();
				getBaseActivity().finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
		AlertViewFactory.setCustomViewMargin(text);
	}

	/**
	 * On Yes the typed text goes straight to the URL dispatcher, which decides what the link does.
	 */
	private void showLaunchSKLinkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Type an sk link to execute");
		final EditText text = new EditText(getContext());
		builder.setView(text);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				urlDispatcher.dispatchURL(text.getText().toString());
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
		AlertViewFactory.setCustomViewMargin(text);
	}

	/**
	 * Creates the handler on the first request and reuses it, so repeated taps show the same
	 * handler's dialog.
	 */
	private void getSampleOverlays() {
		if(sampleOverlayDialogHandler == null) {
			sampleOverlayDialogHandler = new SampleOverlayDialogHandler(getActivity(), apiManager, alertFactory);
		}
		sampleOverlayDialogHandler.showDialog();

	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		if (eventName == "UserAccountIdChangedEvent" || eventName == "UserAccountInfoUpdatedEvent" || eventName.equals("RegistrationRequestSuccess") || eventName.equals("LogoutRequestSuccess")) {
			reloadData();
		}else if(eventName == "ProfileSetPrivacySuccessEvent") {
			if (lastUsedButton == myProfileButton) {
				setChecked(myProfileButton, !profileInfo.profile.isPrivate);
				myProfileSpinner.setVisibility(View.GONE);
			} else if (lastUsedButton == crashlyticsButton) {
				setChecked(crashlyticsButton, !profileInfo.profile.crashReportingDisabled);
				myProfileSpinner.setVisibility(View.GONE);
				if (profileInfo.profile.crashReportingDisabled) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
					alertDialogBuilder.setMessage(R.string.settings_screen_crashlytics_pop_up).setPositiveButton(getString(R.string.common_alert_ok), null);
					alertDialogBuilder.show();
				}
			}
		}else if(eventName == "ProfileSetPrivacyFailedEvent") {
			if (lastUsedButton == myProfileButton) { 
				alertFactory.showCustomAlert(getContext().getString(R.string.settings_screen_public_profile_error_message));
				myProfileSpinner.setVisibility(View.GONE);
			} else if (lastUsedButton == crashlyticsButton) {
				alertFactory.showCustomAlert(getContext().getString(R.string.settings_screen_public_profile_error_message));
				myProfileSpinner.setVisibility(View.GONE);
			}
		} else if(eventName == "ProfileInfoUpdatedEvent") {
			reloadData();
		}
	}

	/**
	 * Sends one analytics event per tap, with the row name or "Unknown" when the caller passed
	 * null.
	 */
	private void logMoreRowTap(String rowName) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("RowName", rowName != null ? rowName : "Unknown");
		logger.onEvent("More|RowTapped", params);
	}

	/**
	 * Both the account setting and the client flag must be true; either one false hides and
	 * disables the row.
	 */
	private boolean buyAndCollectEnabled() {
		return userAccount.isBuyAndCollectEnabled() && clientFlagsManager.clientFlags.buyAndCollectEnabled;
	}

	@Override
	public void onScreenDidShow() {
		if (!userAccountDataSource.hasAccount()) {
			params.put("origin_screen", String.valueOf(39));
			goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerV3Screen.class,  params);
		}
	}
}
