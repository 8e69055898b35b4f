/*
 * Keeps named integer counters, with four predefined keys zeroed at construction, and synchronizes
 * reads and updates.
 */
package com.melmetro.app.controllers;

import java.util.Hashtable;

/**
 * Thread safe
 */
public class RequestCounter {

    public static final String KEY_REQUEST = "request_count";
    public static final String KEY_RESPONSE = "response_count";
    public static final String KEY_SUCCESS = "success_count";
    public static final String KEY_NO_NETWORK_ERROR = "no_network_error_count";

    public static String[] ALL_KEYS = new String[] {
        KEY_NO_NETWORK_ERROR,
        KEY_REQUEST,
        KEY_RESPONSE,
        KEY_SUCCESS
    };

    public Hashtable<String, Integer> counts;

    public RequestCounter() {
        super();
        initCounts();
    }

    public synchronized int getCount(String key) {
        // Only for keys present in the table: an unknown key makes get return null and intValue
        // throw.
        return counts.get(key).intValue();
    }

    public synchronized void increment(String key) {
        add(key, 1);
    }

    public synchronized void add(String key, int value) {
        // An unknown key starts from 0, so add("x", 5) creates it with the value 5.
        int count = counts.containsKey(key) ? counts.get(key) : 0;
        counts.put(key, count + value);
    }

    public final void initCounts() {
        counts = new Hashtable<String, Integer>();
        resetCounts();
    }

    public synchronized void resetCounts() {
        // Only the four predefined keys go back to 0; keys created through add keep their values.
        for (String key : ALL_KEYS) {
            counts.put(key, 0);
        }
    }
}
