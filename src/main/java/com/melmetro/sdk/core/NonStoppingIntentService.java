package com.melmetro.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Like IntentService, it handles each started intent in turn on one worker thread, but it does
 * not stop itself when an intent has been handled: work that goes on after onHandleIntent returns
 * (a BLE scan) ends with stopSelf(intent).
 */
public abstract class NonStoppingIntentService extends Service {

    private final String name;
    private final Map<Intent, Integer> startIds = new HashMap<>();
    private volatile Looper serviceLooper;
    private volatile Handler serviceHandler;

    public NonStoppingIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("NonStoppingIntentService[" + name + "]");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new Handler(serviceLooper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            synchronized (startIds) {
                startIds.put(intent, startId);
            }
        }
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    /**
     * Stops the service for the start that delivered this intent; the service ends once every
     * start has been stopped.
     */
    protected void stopSelf(Intent intent) {
        Integer startId;
        synchronized (startIds) {
            startId = (intent == null) ? null : startIds.remove(intent);
        }
        if (startId != null) {
            stopSelf(startId);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs on the worker thread, one intent at a time. */
    protected abstract void onHandleIntent(Intent intent);
}
