package com.melmetro.app.contacts;

import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the invite text messages one after another, off the main thread, so that a long list of
 * contacts does not block the invite screen.
 */
public class SMSSender {
    private static final String TAG = "SMSSender";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Queues one text message to one phone number. */
    public void addSMS(final String text, final String phoneNumber) {
        if (text == null || text.isEmpty() || phoneNumber == null || phoneNumber.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    ArrayList<String> parts = smsManager.divideMessage(text);
                    smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
                } catch (RuntimeException e) {
                    Log.e(TAG, "could not send the invite text message", e);
                }
            }
        });
    }
}
