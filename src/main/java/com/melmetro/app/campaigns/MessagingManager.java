/*
 * Decides whether a retail zone's campaign is shown as an in-app overlay or a system notification,
 * and whether to start a walk-in check-in. Each show path asks DbMessagePersistence whether a
 * recent message of the same type exists for the config id, chain and department, and saves a
 * MessageHistoryRecord after showing so later calls skip it. Walk-in runs doWalkin2, then
 * shouldDoWalkin, then startWalkinRequest, which gets a location now or asynchronously, then
 * makeWalkinRequest, which builds a LocationsCheckinRequest and hands it to WalkinController on
 * the main thread. The constructor must run before any other method, because it initializes the
 * database singleton and registers walkinListener.
 */
package com.melmetro.app.campaigns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.fetchers.api.skapi.Campaign;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.Message;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.Clock;
import com.melmetro.app.util.ClockWrapper;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.logging.Area;
import com.melmetro.logging.DiagnosticLogger;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.presence.LocationUpdateListener;
import com.melmetro.sdk.zone.ZoneReading;

import analytics.EventData;
import app.overlay.OverlayListener;
import app.overlay6.AbstractOverlay;
import app.overlay6.OverlaysManager;
import app.sdk.SdkHolder;
import app.presence.WalkinController;

public class MessagingManager {

	/**
	 * Tag used both to post and to cancel these notifications; together with the body's hash code
	 * it identifies a single notification, and it is also passed as an extra to the activity
	 * opened on tap.
	 */
	public static final String BLE_NOTIFICATION_TAG = "ble_messaging_notification_tag";
	/**
	 * Config id stored for notifications raised from zone readings, which have no campaign config,
	 * so these notifications only suppress one another by chain and department.
	 */
	public static final String NO_CONFIG_ID = "-1";

	public final Context context;
	public final ClockWrapper clockWrapper;
	public final AppPreferences appPrefs;
	public final WalkinController walkinController;
	public final EventLogger logger;

	/**
	 * Registered on the walk-in controller by the constructor; each campaign event writes an
	 * Overlay-type history record with config id "0" for the chain, location and department.
	 * Failures are logged and swallowed, so a database error never reaches the controller.
	 */
	public final CampaignEventListener walkinListener = new CampaignEventListener() {

		@Override
		public void onCampaignEvent(String chainId, String locationId, String departmentId) {
			try {
				MessageHistoryRecord record = new MessageHistoryRecord(System.currentTimeMillis(), MessageHistoryRecord.MessageType.Overlay, 1, "0", chainId, locationId, departmentId);
				DbMessagePersistence.getInstance().saveRecord(record);
			} catch (Exception e) {
				DiagnosticLogger diagnosticLogger = LoggerManager.getInstance().getHelper();
				diagnosticLogger.error(Area.WALKIN.getValue() | Area.UI.getValue(), e, "MessagingManager WalkinListener onResponseReceived failed");
			}
		}
	};

	public MessagingManager(@NonNull Context context, @NonNull Clock clock, @NonNull UserAccount userAccount, @NonNull AppPreferences appPrefs, @NonNull WalkinController walkinController, @NonNull EventLogger eventLogger) {
		if (context == null) {
			throw new IllegalArgumentException("'context' cannot be null");
		}

		if (clock == null) {
			throw new IllegalArgumentException("'clock' cannot be null");
		}

		if (userAccount == null) {
			throw new IllegalArgumentException("'userAccount' cannot be null");
		}

		if (appPrefs == null) {
			throw new IllegalArgumentException("'appPrefs' cannot be null");
		}

		if (walkinController == null) {
			throw new IllegalArgumentException("'walkinController' cannot be null");
		}

		if (eventLogger == null) {
			throw new IllegalArgumentException("'logger' cannot be null");
		}

		// Keeps the application context, so the manager does not hold on to the caller's Activity.
		this.context = context.getApplicationContext();
		clockWrapper = new ClockWrapper(clock, userAccount);
		this.appPrefs = appPrefs;
		this.walkinController = walkinController;
		this.logger = eventLogger;

		// Must come before any getInstance call on the database, which every show and walk-in
		// check makes.
		DbMessagePersistence.initialize(this.context);
		walkinController.setWalkinListener(walkinListener);
	}

	/**
	 * Returns whether an overlay was requested, not whether it appeared. The history record that
	 * suppresses later overlays is written only in onOverlayShown, so the duplicate check in
	 * shouldShowOverlay sees it only after display. An empty chainId throws even though the
	 * message says null; departmentId and locationId may be null.
	 */
	public boolean doOverlay2(@NonNull final Campaign campaign, @NonNull final String chainId, final String departmentId, final String locationId) {
		if (campaign == null) {
			throw new IllegalStateException("'campaign' cannot be null");
		}
		if (TextUtils.isEmpty(chainId)) {
			throw new IllegalStateException("'chainId' cannot be null");
		}

		boolean shouldShowOverlay = shouldShowOverlay(campaign, chainId, departmentId);
		if (shouldShowOverlay) {
			LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "MessagingManager: [BLE_MESSAGING] doOverlay() should show overlay, adding overlay for chain id: %s, location id: %s, department id: %s, campaign: %s", chainId, locationId, departmentId, campaign);
			OverlaysManager.getInstance().show(campaign.message.overlay, new OverlayListener() {
				@Override
				public void onOverlayShown(OverlaySpec spec, AbstractOverlay shownOverlay) {
					try {
						// Saves the campaign's config id with chain, location and department,
						// which is the key shouldShowOverlay later checks for the Overlay type.
						MessageHistoryRecord record = new MessageHistoryRecord(System.currentTimeMillis(), MessageHistoryRecord.MessageType.Overlay, 2, campaign.message.departmentMessagingConfigId, chainId, locationId, departmentId);
						DbMessagePersistence.getInstance().saveRecord(record);
						LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "MessagingManager: [BLE_MESSAGING] onOverlayShown() observing overlay shown for spec id: %s, chain id: %s, location id: %s, department id: %s, campaign: %s", spec, chainId, locationId, departmentId, campaign);
					} catch (Exception e) {
						LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue() | Area.UI.getValue(), e, "MessagingManager: [BLE_MESSAGING] doOverlay() failed");
					}
				}

				@Override
				public void onOverlayDismissed(OverlaySpec spec, AbstractOverlay dismissedOverlay) {
					LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "MessagingManager: [BLE_MESSAGING] onOverlayDismissed() for spec id: %s, chain id: %s, location id: %s, department id: %s, campaign: %s", spec, chainId, locationId, departmentId, campaign);
				}
			});
		} else {
			LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "MessagingManager: [BLE_MESSAGING] doOverlay() shouldn't show overlay for chain id: %s, location id: %s, department id: %s, campaign: %s", chainId, locationId, departmentId, campaign);
		}
		return shouldShowOverlay;
	}

	/**
	 * Does nothing and returns false when FeatureFlagHelper.isAllowedOnDevice rejects the device.
	 * Otherwise it shows and records a notification unless one is recent for this config, chain
	 * and department. The record is saved and true returned even if showNotification exits early
	 * on an empty body or disabled push setting.
	 */
	public boolean notifyCampaign(@NonNull final Campaign campaign, @NonNull final String chainId, String departmentId, String locationId) {
		if (campaign == null) {
			throw new IllegalStateException("'campaign' cannot be null");
		}
		if (TextUtils.isEmpty(chainId)) {
			throw new IllegalStateException("'chainId' cannot be null");
		}

		boolean didNotify = false;
		if (FeatureFlagHelper.isAllowedOnDevice(appPrefs)) {
			DbMessagePersistence db = DbMessagePersistence.getInstance();
			MessageHistoryRecord.MessageType type = MessageHistoryRecord.MessageType.Notification;
			boolean shouldShowMessage = !db.hasRecentMessage(type, campaign.message.departmentMessagingConfigId, chainId, departmentId, getClockOffset());
			if (shouldShowMessage) {
				notifyWithMessage(campaign.message);
				MessageHistoryRecord record = new MessageHistoryRecord(System.currentTimeMillis(), type, 2, campaign.message.departmentMessagingConfigId, chainId, locationId, departmentId);
				DbMessagePersistence.getInstance().saveRecord(record);
				didNotify = true;
			}
		}
		return didNotify;
	}

	/**
	 * Same flow as notifyCampaign, but the ids come from the zone's attributes and the text is
	 * supplied by the caller; a non-String attribute value fails the cast with ClassCastException.
	 * History uses NO_CONFIG_ID.
	 */
	public boolean notifyFromReading(ZoneReading reading, String title, String message) {
		if (reading == null) {
			throw new IllegalArgumentException("'reading' cannot be null");
		}


		final String chainId = (String) reading.getZone().getAttribute("retail.chain_id");
		final String locationId = (String) reading.getZone().getAttribute("retail.store_id");
		final String departmentId = (String) reading.getZone().getAttribute("retail.department_id");

		if (TextUtils.isEmpty(chainId)) {
			throw new IllegalStateException("'chainId' cannot be null");
		}

		boolean didNotify = false;
		if (FeatureFlagHelper.isAllowedOnDevice(appPrefs)) {
			DbMessagePersistence db = DbMessagePersistence.getInstance();
			MessageHistoryRecord.MessageType type = MessageHistoryRecord.MessageType.Notification;
			boolean shouldShowMessage = !db.hasRecentMessage(type, NO_CONFIG_ID, chainId, departmentId, getClockOffset());
			if (shouldShowMessage) {
				showNotification(title, message);
				MessageHistoryRecord record = new MessageHistoryRecord(System.currentTimeMillis(), type, 2, NO_CONFIG_ID, chainId, locationId, departmentId);
				DbMessagePersistence.getInstance().saveRecord(record);
				didNotify = true;
			}
		}
		return didNotify;
	}

	/**
	 * True only when the database has no recent chain message for this chain and department; the
	 * store id is not part of the check.
	 */
	public boolean shouldDoWalkin(@NonNull ZoneReading reading) {
		if (reading == null) {
			throw new IllegalArgumentException("'reading' cannot be null");
		}

		final String chainId = (String) reading.getZone().getAttribute("retail.chain_id");
		final String departmentId = (String) reading.getZone().getAttribute("retail.department_id");

		if (TextUtils.isEmpty(chainId)) {
			throw new IllegalStateException("'chainId' cannot be null");
		}

		boolean hasRecent = DbMessagePersistence.getInstance().hasRecentChainMessage(chainId, departmentId, getClockOffset());
		boolean shouldDoWalkin = !hasRecent;
		return shouldDoWalkin;
	}

	/**
	 * Returns false early only when both walk-in is disabled on the controller and automatic
	 * check-in is disabled by flag. When a walk-in is not due, a failure result is reported only
	 * for checkinStarter 2; other starters get no callback.
	 */
	public boolean doWalkin2(@NonNull ZoneReading reading, final Integer checkinStarter) {
		if (!walkinController.isWalkinEnabled() && FeatureFlagHelper.isWalkinAutomaticCheckInDisabled()) {
			LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: MessagingManager: doWalkin() from automatic when manual only");
			return false;
		}
		boolean shouldDoWalkin = shouldDoWalkin(reading);

		LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(), "MessagingManager.doWalkin() [shouldDoWalkin:%1$s]", shouldDoWalkin);
		if (shouldDoWalkin) {
			startWalkinRequest(reading, checkinStarter);
		}
		else if (checkinStarter.intValue() == 2){
			reportWalkinResult(false, "BLE: MessagingManager: shouldDoWalkin false", 3);
		}

		return shouldDoWalkin;
	}

	public final void reportWalkinResult(boolean success, String message, int source) {
		walkinController.notifyWalkinResult(success, message, source);
	}

	/**
	 * Uses the SDK's current location when there is one; otherwise it asks for an asynchronous
	 * update. If the SDK client is absent, no request is made and no result is reported.
	 */
	public final void startWalkinRequest(@NonNull final ZoneReading reading, final Integer checkinStarter) {
		Location location = null;
		if (SdkHolder.getClient() != null) {
			location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
		}

		if (null != location) {
			makeWalkinRequest(location, reading, checkinStarter);
		} else {
			LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(), "MessagingManager.startWalkinRequest() Initiating async location request");
			if (SdkHolder.getClient() != null) {
				SdkHolder.getClient().getLocationManager().initiateLocationUpdate(new LocationUpdateListener() {
					@Override
					public void onLocationUpdated(Location location) {
						if (location != null) {
							// Goes through the static forwarder to call makeWalkinRequest on the
							// outer instance from the callback.
							forwardWalkinRequest(MessagingManager.this, location, reading, checkinStarter);
						} else {
							// A null location from the update ends the attempt. A failure presence
							// event with the zone attached is logged, and the event logger
							// receives it only when presence detection logging is enabled.
							EventData eventData = new EventData(Integer.valueOf(952));
							eventData.setSource(3);
							eventData.setCheckinFailureReason(5);
							CampaignLogRecords.applyZone(eventData, reading.getZone());
							CampaignLogRecords.logPresence(eventData);
							if (AppConfig.getInstance().enablePresenceDetectionLogging) {
								getLogger(MessagingManager.this).logEvent(eventData.values);
							}
							if (checkinStarter.intValue() == 2){
								forwardWalkinResult(MessagingManager.this, false, "BLE: MessagingManager: No location", 3);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Validation failures (null reading, or empty chain id, store id or ble-data) are thrown
	 * inside the try. The catch reports failure for checkinStarter 2, marks the event as a failure
	 * and rethrows wrapped in RuntimeException. The finally block logs the event in every case.
	 * The location is logged before the reading is checked, so it must be non-null.
	 */
	public final void makeWalkinRequest(@NonNull Location location, @NonNull ZoneReading reading, final Integer checkinStarter) {
		EventData data = new EventData();
		try {
			LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(), "MessagingManager.makeWalkinRequest() [lat:%1$f lon:%2$f]", location.getLatitude(), location.getLongitude());
			if (reading == null) {
				throw new IllegalArgumentException("'reading' cannot be null");
			}

			final String chainId = (String) reading.getZone().getAttribute("retail.chain_id");
			final String locationId = (String) reading.getZone().getAttribute("retail.store_id");
			final String departmentId = (String) reading.getZone().getAttribute("retail.department_id");
			// The beacon payload comes from the reading's sensor data under the "ble-data" key and
			// is required; the department id below is not validated and may be null.
			final String beaconData = reading.getSensorData().get("ble-data");


			if (TextUtils.isEmpty(chainId)) {
				throw new IllegalStateException("'chainId' cannot be null");
			}
			if (TextUtils.isEmpty(locationId)) {
				throw new IllegalStateException("'locationId' cannot be null");
			}
			if (TextUtils.isEmpty(beaconData)) {
				throw new IllegalStateException("'beaconData' cannot be null");
			}

			final LocationsCheckinRequest checkinRequest = new LocationsCheckinRequest();
			checkinRequest.lat = location.getLatitude();
			checkinRequest.lng = location.getLongitude();
			checkinRequest.beaconData = beaconData;
			checkinRequest.currTimestamp = System.currentTimeMillis();
			checkinRequest.checkinType = 3;
			checkinRequest.locationId = locationId;
			checkinRequest.departmentId = departmentId;
			checkinRequest.checkinStarter = checkinStarter;
			data.setSource(3);
			data.setEventType(129);
			CampaignLogRecords.applyZone(data, reading.getZone());
			CampaignLogRecords.applyLocation(data, location);

			// issueWalkinRequest is always run on the main thread; calls from the location
			// callback or other threads post it. An exception in the posted Runnable cannot reach
			// the outer catch, so it is handled there. The finally block logs the event before the
			// posted request runs.
			if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							MessagingManager.getWalkinController(MessagingManager.this).issueWalkinRequest(checkinRequest, chainId, locationId, 3);
						} catch (Exception e) {
							LoggerManager.getInstance().getHelper().error(Area.WALKIN.getValue() | Area.UI.getValue(), e, "MessagingManager.makeWalkinRequest() WalkinController.issueWalkinRequest() failed");
							if (checkinStarter.intValue() == 2) {
								forwardWalkinResult(MessagingManager.this, false, "BLE: WalkinController.issueWalkinRequest() exception", 3);
							}
						}
					}
				});
			} else {
				// Already on the main thread, so the request is issued directly, and its
				// exceptions fall into the outer catch.
				walkinController.issueWalkinRequest(checkinRequest, chainId, locationId, 3);
			}
		} catch (Exception e) {
			if (checkinStarter.intValue() == 2) {
				reportWalkinResult(false, "BLE: MessagingManager.makeWalkinRequest() exception", 3);
			}
			data.setEventType(952);
			data.setCheckinFailureReason(13);
			throw new RuntimeException(e);
		} finally {
			CampaignLogRecords.logPresence(data);
			if (AppConfig.getInstance().enablePresenceDetectionLogging) {
				logger.logEvent(data.values);
			}
		}
	}

	/**
	 * Static accessors like this one let the anonymous listeners and Runnables reach the outer
	 * instance's fields and methods.
	 */
	public static WalkinController getWalkinController(MessagingManager manager) {
		return manager.walkinController;
	}

	public static void forwardWalkinResult(MessagingManager manager, boolean success, String message, int source) {
		manager.reportWalkinResult(success, message, source);
	}

	public static EventLogger getLogger(MessagingManager manager) {
		return manager.logger;
	}

	public static void forwardWalkinRequest(MessagingManager manager, Location location, ZoneReading reading, Integer checkinStarter) {
		manager.makeWalkinRequest(location, reading, checkinStarter);
	}

	/**
	 * Device time minus the injected clock's time; for example, a device at 1,000,500 ms and a
	 * clock at 1,000,000 ms give 500. The value is passed to every recent-message query.
	 */
	public long getClockOffset() {
		return System.currentTimeMillis() - clockWrapper.clock.getCurrentTimeMillis();
	}

	/**
	 * Returns false without querying the database when OverlaysManager has no instance, so
	 * doOverlay2 then skips display.
	 */
	public boolean shouldShowOverlay(@NonNull Campaign campaign, @NonNull String chainId, String departmentId) {
		if (campaign == null) {
			throw new IllegalStateException("'campaign' cannot be null");
		}
		if (TextUtils.isEmpty(chainId)) {
			throw new IllegalStateException("'chainId' cannot be null");
		}
		boolean shouldShowOverlay = false;
		if (OverlaysManager.getInstance() != null) {
			DbMessagePersistence db = DbMessagePersistence.getInstance();
			shouldShowOverlay = !db.hasRecentMessage(MessageHistoryRecord.MessageType.Overlay, campaign.message.departmentMessagingConfigId, chainId, departmentId, getClockOffset());
		}
		return shouldShowOverlay;
	}

	/**
	 * Unwraps the campaign message's title and text; a null message throws before anything is
	 * shown.
	 */
	public final void notifyWithMessage(Message message) {
		if (message == null) {
			throw new IllegalArgumentException("'message' cannot be null");
		}
		showNotification(message.notificationTitle, message.notificationMessage);
	}

	/**
	 * An empty body logs an error and posts nothing. An empty title only logs a warning and falls
	 * back to the app name.
	 */
	public void showNotification(String title, String body) {
		if (TextUtils.isEmpty(body)) {
			LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue() | Area.UI.getValue(), "onEntered() BLE message campaign received with no message");
			return;
		} else if (TextUtils.isEmpty(title)) {
			LoggerManager.getInstance().getHelper().warn(Area.PRESENCE.getValue() | Area.UI.getValue(), "onEntered() BLE message campaign received with no title, using default");
			title = context.getString(R.string.app_name);
		}

		// The id is derived from the body, so a second notification with the same text replaces
		// the first under the same tag. cancelNotification must be given the identical text to
		// derive the same id.
		int notificationId = body.hashCode();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted on a fixed channel id; on Android O and later the channel's settings govern sound
		// and vibration, which is why the per-notification settings below apply only before O.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "melmetro_notif_channel_geofence")
				.setColor(context.getResources().getColor(R.color.teal))
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(title)
				.setContentText(body)
				.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(body))
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());

		// Tapping the notification opens SplashActivity.
		Intent resultIntent = new Intent(context, SplashActivity.class);
		resultIntent.putExtra("fromLocalNotif", true);
		resultIntent.putExtra("localNotifId", BLE_NOTIFICATION_TAG);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A unique action makes each Intent differ under filterEquals. Otherwise every call with
		// request code 0 would match the same PendingIntent, and FLAG_ONE_SHOT would make an
		// earlier tap consume it.
		resultIntent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(resultPendingIntent);

		Notification notification = mBuilder.build();
		// Before Android O there are no channels, so lights, auto-cancel, sound and vibration are
		// set on the notification itself from the user's preferences.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if(appPrefs != null && appPrefs.isSoundEnabled()) {
				notification.sound = Uri.parse("android.resource://com.melmetro.app/2131886094");
			}
			if(appPrefs != null && appPrefs.isVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}

		// Posted only when push notifications are enabled in preferences; otherwise the built
		// notification is dropped silently while callers still record history.
		if(appPrefs != null && appPrefs.arePushNotificationsEnabled()) {
			notificationManager.notify(BLE_NOTIFICATION_TAG, notificationId, notification);
		}
	}

	/**
	 * Rebuilds the id from the body's hash code with the shared tag; a null body throws
	 * NullPointerException.
	 */
	public void cancelNotification(String textBody) {
		int notificationId = textBody.hashCode();
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancel(BLE_NOTIFICATION_TAG, notificationId);
	}

}
