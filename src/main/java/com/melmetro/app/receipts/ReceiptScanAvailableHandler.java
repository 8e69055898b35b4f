/*
 * Listens for an event and schedules a local reminder to scan a receipt, depending on flags in the
 * event's extras. The delay is 2 hours, given in minutes. When day-only notifications are on, it
 * is replaced by the result of DateUtils.getSecondsUntilWindow with the bounds 9 and 18 and the
 * default delay. A true kickbate flag schedules the generic reminder. Otherwise a true retailer
 * flag schedules one, using location-specific long text when retailer kicks are not disabled and a
 * location name is present. If neither flag is present and true, nothing is scheduled. Every
 * reminder uses the same NOTIFICATION_ID.
 */
package com.melmetro.app.receipts;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.TypeUtils;

import java.util.HashMap;

public class ReceiptScanAvailableHandler implements INotificationObserver {


    public static final String NOTIFICATION_ID = "receipt_scan_reminder";
    private final AlarmScheduler alarmScheduler;
    private final ClientFlagsManager clientFlagsManager;
    /**
     * 2 * 60 * 60 = 7200 seconds; onNotification divides this by 60 to get 120 minutes.
     */
    private static final int NOTIFICATION_DELAY_DEFAULT_IN_SECONDS = 2 * 60 * 60;

    public static final String RECEIPT_SCAN_AVAILABLE_EVENT_ARGS_KEY = "receiptScanAvailable";
    public static final String KICKBATE_ITEMS_AVAILABLE_KEY ="kickbateItemsPresent";
    public static final String RETAILER_RECEIPT_KICKS_KEY ="retailerReceiptPresent";

    public static final String RECEIPT_SCAN_AVAILABLE_LOCATION_NAME ="receiptScanAvailableLocationName";

    private final Context context;

    public ReceiptScanAvailableHandler(final Context context, final ClientFlagsManager clientFlagsManager, final AlarmScheduler alarmScheduler) {
        // Stores the application context, so the handler does not keep a reference to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
        this.clientFlagsManager = clientFlagsManager;
        this.alarmScheduler = alarmScheduler;
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> extras) {
        String notificationTitle = context.getString(R.string.app_name);
        String notificationTextShort = context.getString(R.string.receipt_scan_reminder_local_notification_message_short);
        String notificationTextLong = context.getString(R.string.receipt_scan_reminder_local_notification_message);

        int notificationType = 1;

        int minutesBeforeNotification = NOTIFICATION_DELAY_DEFAULT_IN_SECONDS / 60;

        if (FeatureFlagHelper.isDayNotificationsOnly()) {
            minutesBeforeNotification = DateUtils.getSecondsUntilWindow(9,18, NOTIFICATION_DELAY_DEFAULT_IN_SECONDS);
        }

        // May be null; the retailer text is only used when a name is present.
        String receiptScanLocationName = (String)extras.get(RECEIPT_SCAN_AVAILABLE_LOCATION_NAME);

        if(extras.containsKey(KICKBATE_ITEMS_AVAILABLE_KEY)){
            // The flag is cast and unboxed, so the key must map to a non-null Boolean whenever it
            // is present.
            if ((boolean) extras.get(KICKBATE_ITEMS_AVAILABLE_KEY)){
                alarmScheduler.scheduleAlarmInMinutes(NOTIFICATION_ID, minutesBeforeNotification, notificationTitle, notificationTextShort, notificationTextLong, null, null, notificationType);
            } else if (extras.containsKey(RETAILER_RECEIPT_KICKS_KEY)){
                    if ((boolean) extras.get(RETAILER_RECEIPT_KICKS_KEY)) {
                        // If retailer kicks are disabled or there is no location name, the default
                        // long text is kept, but a reminder is still scheduled below.
                        if (TypeUtils.isTrue(!clientFlagsManager.clientFlags.disableKicksForRetailerReceipts) &&
                                (receiptScanLocationName != null)) {

                            notificationTextLong = context.getString(R.string.receipt_scan_reminder_local_notification_message_for_retailer_level_validation, receiptScanLocationName);
                            notificationType = 1;
                        }
                        alarmScheduler.scheduleAlarmInMinutes(NOTIFICATION_ID, minutesBeforeNotification, notificationTitle, notificationTextShort, notificationTextLong, null, null, notificationType);
                    }
            }
        }
    }
}
