/*
 * Writes start and end lines for named performance events to the Android log under one tag, only
 * while a shared static flag, off by default and switched by enable and disable, is on.
 */
package com.melmetro.app.application;

import android.util.Log;

public class PerfLog {
    private static final String TAG = "PerfLog";
    private static boolean enabled = false;

    private static void log(String type, String eventName, String eventId) {
        String outputLine = "Performance " + type + ": " +
                eventName + " " + eventId;
        Log.i(TAG, outputLine);
    }

    public static void enable(){
        enabled = true;
    }

    public static void disable(){
        enabled = false;
    }

    /**
     * Passing the same eventName and eventId to start and end gives two log lines that differ only
     * in type.
     */
    public static void start(String eventName, String eventId){
        if(enabled){
            log("Start", eventName, eventId);
        }
    }

    public static void end(String eventName, String eventId){
        if(enabled){
            log("End", eventName, eventId);
        }
    }
}
