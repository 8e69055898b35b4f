/*
 * Keeps named integer counters that can be used across threads, with the four listed keys starting
 * at zero; every public access holds the object's lock.
 */
package com.melmetro.app.controllers;

import java.util.Hashtable;

public class NetworkStatsCounter {
	
	public static final String NO_NETWORK_ERROR_COUNT = "no_network_error_count";
	public static final String REQUEST_COUNT = "request_count";
	public static final String RESPONSE_COUNT = "response_count";
	public static final String SUCCESS_COUNT = "success_count";
	
	public static String[] keys = new String[] {
		NO_NETWORK_ERROR_COUNT,
		REQUEST_COUNT,
		RESPONSE_COUNT,
		SUCCESS_COUNT
	};
	private Hashtable<String,Integer> networkStatsTable;
	
	public NetworkStatsCounter() {
		initializeTable();
	}
	
	private void initializeTable() {
		networkStatsTable = new Hashtable<String,Integer>();
		resetNetworkStats();
	}

	public synchronized void resetNetworkStats() {
		// Reset all data in the network stats table
		for(String key : keys) {
			networkStatsTable.put(key, 0);
		}
	}
	
	public synchronized void increment(String key) {
		this.increment(key, 1);
	}
	
	/**
	 * A key not yet present starts from 0, so any string can be counted, and value may be
	 * negative.
	 */
	public synchronized void increment(String key, int value) {
		int count = 0;
		if(networkStatsTable.containsKey(key)) {
			count = networkStatsTable.get(key).intValue();
		}
		networkStatsTable.put(key, count + value);
	}
	
	public synchronized int getCount(String key) {
		// Only keys that were reset or incremented may be read, since unboxing the null that
		// Hashtable gives for an absent key throws NullPointerException.
		return networkStatsTable.get(key);
	}
	
}
