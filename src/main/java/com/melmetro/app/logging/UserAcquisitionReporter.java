/*
 * Sends user acquisition events to the server with time zone, language, device model and
 * advertising data. reportEvent sends at once when advertising info is ready. Otherwise it queues
 * the event with the time zone of the moment and subscribes to "advertisingIdReady", and
 * onNotification drains the queue in order. Sent requests stay in inflightEvents until
 * completedResponse removes them, and destroy cancels those still listed.
 */
package com.melmetro.app.logging;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import com.melmetro.app.fetchers.api.skapi.UserLogAcquisitionEventRequest;

public class UserAcquisitionReporter implements IAPICallback, INotificationObserver {

	private DeviceInfo deviceInfo;
	private APIManager apiManager;
	/**
	 * Events waiting for advertising info, kept in the order they were reported.
	 */
	private ArrayList<Event> queuedEvents;
	private NotificationCenter notificationCenter;
	private ArrayList<IAPIObject> inflightEvents;
	private Locale locale;
	
	private class Event {
		int eventType;
		/**
		 * The raw UTC offset in seconds, without daylight saving; for example, UTC+10 gives 36000.
		 */
		int secsFromUtc;
		String tz;
		
		public Event(int eventType, int secsFromUtc, String tz) {
			this.eventType = eventType;
			this.secsFromUtc = secsFromUtc;
			this.tz = tz;
		}
		
	}
	
	public UserAcquisitionReporter(Context context, DeviceInfo deviceInfo, APIManager apiManager, NotificationCenter notificationCenter) {
		this.deviceInfo = deviceInfo;
		this.apiManager = apiManager;
		queuedEvents = new ArrayList<Event>();
		this.notificationCenter = notificationCenter;
		inflightEvents = new ArrayList<IAPIObject>();
		if (context != null) {
			locale = context.getResources().getConfiguration().locale;
		}
	}
	
	/**
	 * After this, queuedEvents is null, so a later reportEvent throws; a late advertisingIdReady
	 * event is ignored.
	 */
	public void destroy() {
		for (IAPIObject request : inflightEvents) {
			apiManager.cancel(request, this);
		}
		inflightEvents = null;
		queuedEvents = null;
	}
	
	public void reportEvent(int eventType) {
		if (!deviceInfo.isAdvertisingInfoReady()) {
			// queue until the advertising id is available
			notificationCenter.addObserver(this, "advertisingIdReady");
			// The offset and zone name are taken now, so a queued event carries the zone at report
			// time rather than at send time.
			queuedEvents.add(new Event(eventType, 
									   new Integer(TimeZone.getDefault().getRawOffset() / 1000), 
							      	   TimeZone.getDefault().getDisplayName()));
		}
		else {
			DeviceInfo.AdvertisingInfo advertisingInfo = deviceInfo.getAdvertisingInfo();
			// If advertising info is ready but absent, the event is dropped: it is neither sent
			// nor queued.
			if (advertisingInfo == null) {
				return;
			}
			makeAcqusitionRequest(eventType,
								  new Integer(TimeZone.getDefault().getRawOffset() / 1000), 
								  TimeZone.getDefault().getDisplayName());
		}
	}
	
	private void makeAcqusitionRequest(int eventType, int secsFromUtc, String tz) {
		UserLogAcquisitionEventRequest request = new UserLogAcquisitionEventRequest();
		request.eventType = eventType;
		request.secsFromUtc = secsFromUtc;
		request.tz = tz;
		request.lang = locale.getLanguage();
		request.deviceModel = deviceInfo.getDeviceModel();
		DeviceInfo.AdvertisingInfo advertisingInfo = deviceInfo.getAdvertisingInfo();
		// When advertising info is absent, the partly built request is discarded without being
		// sent or tracked.
		if (advertisingInfo == null) {
			return;
		}
		request.advertisingId = advertisingInfo.advertisingId;
		// This flag is the inverse of the limit-ad-tracking setting.
		request.advertisingIdEnabled = !advertisingInfo.isLimitAdTrackingEnabled;
		request.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
		request.phoneName = deviceInfo.getPhoneName();
		apiManager.fetch(request, this);
		// The request is tracked so destroy can cancel it until completedResponse removes it.
		inflightEvents.add(request);
	}
	
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		
	}
	
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		UserLogAcquisitionEventRequest acquisitionRequest = (UserLogAcquisitionEventRequest)request;
		inflightEvents.remove(acquisitionRequest);
	}
	
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if ("advertisingIdReady".equals(event) && queuedEvents != null) {
			// Events are taken from the front, so they go out in the order they were reported.
			while (!queuedEvents.isEmpty()) {
				Event queuedEvent = queuedEvents.remove(0);
				makeAcqusitionRequest(queuedEvent.eventType, queuedEvent.secsFromUtc, queuedEvent.tz);
			}
		}
	}
}
