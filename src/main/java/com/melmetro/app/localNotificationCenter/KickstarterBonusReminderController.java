/*
 * Keeps one local reminder alarm about the kickstarter bonus in step with the client flags. Each
 * flag update cancels it and, when an expiry timestamp is set, schedules it again for the morning
 * before expiry. A successful walk-in event cancels it. The constructor registers both events, so
 * destroy must be called to stop callbacks.
 */
package com.melmetro.app.localNotificationCenter;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class KickstarterBonusReminderController implements INotificationObserver {

	private Context context;
	private AlarmScheduler alarmScheduler;
	private NotificationCenter notificationCenter;
	private ClientFlagsManager clientFlagsManager;
	
	/**
	 * A fixed alarm id, so cancelAlarm and scheduleAlarm always address the same single reminder.
	 */
	private static String REMINDER_ID = "kickstarter_bonus_reminder";
	
	public KickstarterBonusReminderController(
			Context context, AlarmScheduler alarmScheduler, 
			NotificationCenter notificationCenter, ClientFlagsManager clientFlagsManager) {
		this.context = context;
		this.alarmScheduler = alarmScheduler;
		this.notificationCenter = notificationCenter;
		this.clientFlagsManager = clientFlagsManager;
		
		this.notificationCenter.addObserver(this, "ClientFlagsUpdated");
		this.notificationCenter.addObserver(this, "WalkinControllerWalkinSucceededEvent");
	}

	public void destroy() {
		notificationCenter.removeObserver(this);
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event.equals("ClientFlagsUpdated")) {
			// Cancelled first so a cleared or moved expiry never leaves an old alarm behind.
			alarmScheduler.cancelAlarm(REMINDER_ID);
			if (clientFlagsManager.clientFlags.kickstarterBonusExpiryTimestamp != null) {
				Calendar cal = GregorianCalendar.getInstance();
				long currentLocalTime = cal.getTimeInMillis();
				cal.setTimeInMillis(clientFlagsManager.clientFlags.kickstarterBonusExpiryTimestamp);
		        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
		        		cal.get(Calendar.DAY_OF_MONTH), 0, 0,0); // set time to beginning of day
		        // Going back 15 hours from midnight of the expiry day lands at 09:00 the day
		        // before, in the device time zone; for an expiry on the 10th at 18:30 the alarm
		        // targets the 9th at 09:00.
		        cal.add(Calendar.HOUR_OF_DAY, -15); // subtract 15 hours from the start of the day
		        long minsUntilWakeup = (cal.getTimeInMillis() - currentLocalTime) / (60 * 1000);
		        // Integer division truncates, so a target less than a whole minute ahead, or
		        // already past, gives zero or less and nothing is scheduled.
		        if (minsUntilWakeup > 0) {
					alarmScheduler.scheduleAlarm(REMINDER_ID, (int) minsUntilWakeup, 
							context.getResources().getString(R.string.app_name), 
							context.getResources().getString(R.string.kickstarter_bonus_reminder_text), 
							1);
	        	}
			}


		} else if (event.equals("WalkinControllerWalkinSucceededEvent")) {
			alarmScheduler.cancelAlarm(REMINDER_ID);
		}
	}

}
