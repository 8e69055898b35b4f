/*
 * Times network requests and tallies their outcomes through the shared StopWatch singleton, keyed
 * by request path and statistic type. A caller calls start when a request begins and complete or
 * cancel when it ends; complete routes to success, which stops the timer and records the response
 * byte count, or to error, which records the stopped value under an error key. All recording
 * methods do nothing while the stopwatch is disabled, and stop then returns 0. logNetworkStats
 * writes aggregate figures for every key carrying the network prefix to the verbose log.
 */
package com.melmetro.app.fetchers.network;

import android.util.Log;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.util.StopWatch;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManagerStats {
	public static final String NETWORK_KEY_PREFIX = "network:";
	private StopWatch stopwatch;
	private static NetworkManagerStats instance = new NetworkManagerStats();
	
	public static enum StatisticType {
		ALL, ERROR, CANCEL, SIZE
	}
	
	protected NetworkManagerStats() {
		this.stopwatch = StopWatch.getInstance();
	}
	
	public static NetworkManagerStats getInstance() {
		return instance;
	}
	
	private static String getKey(NetworkRequest request) {
		return getKey(request, StatisticType.ALL);
	}

	private static String getKey(NetworkRequest request, StatisticType type) {
		type = (type == null) ? StatisticType.ALL : type;
		// Keys are prefix + lower-cased type + path in parentheses, e.g. ERROR with path /feed
		// gives network:error(/feed); a null path becomes undefined and a null type falls back to
		// ALL, which is the key start and stop share.
		return (NETWORK_KEY_PREFIX + type.name().toLowerCase() + "(" + (request.requestPath != null ? request.requestPath : "undefined") + ")");
	}
	
	private String getNetworkStats(String networkKey) {
		JSONObject networkLog = new JSONObject();
		JSONObject aggregateStats = new JSONObject();
		try {
			aggregateStats.put("avg", this.stopwatch.avg(networkKey));
			aggregateStats.put("min", this.stopwatch.min(networkKey));
			aggregateStats.put("max", this.stopwatch.max(networkKey));
			aggregateStats.put("75th", this.stopwatch.percentile(networkKey, 0.75f));
			aggregateStats.put("95th", this.stopwatch.percentile(networkKey, 0.95f));
			
			// Strips the prefix so the logged JSON looks like {"all(/feed)": {"avg": ..., "min":
			// ..., ...}}; after a JSONException whatever was put before it is still returned.
			networkLog.put(networkKey.substring(NETWORK_KEY_PREFIX.length()), aggregateStats);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		return networkLog.toString();
	}
	
	public void logNetworkStats() {
		if (this.stopwatch.isEnabled()) {
			Iterable<String> networkKeys = this.stopwatch.getKeys(NETWORK_KEY_PREFIX);
			for (String networkKey : networkKeys) {
				Log.v(NetworkManagerStats.class.getSimpleName(), getNetworkStats(networkKey));
	        }			
	    }
	}
	
	public void start(NetworkRequest request) {
		if (this.stopwatch.isEnabled()) {
			this.stopwatch.start(getKey(request));
		}
	}
	
	public long stop(NetworkRequest request) {
		// Stops the timer that start opened under the ALL key.
		return this.stopwatch.isEnabled() ? this.stopwatch.stop(getKey(request)) : 0;
	}
	
	public void cancel(NetworkRequest request) {
		if (this.stopwatch.isEnabled()) {
			// Stops the request's timer and adds the value stop returns as a sample under the
			// cancel key.
			this.stopwatch.add(getKey(request, StatisticType.CANCEL), this.stop(request));
		}
	}
	
	public void error(NetworkRequest request) {
		if (this.stopwatch.isEnabled()) {
			this.stopwatch.add(getKey(request, StatisticType.ERROR), this.stop(request));
		}
	}
	
	public void success(NetworkRequest request, DataResponse response) {
		if (this.stopwatch.isEnabled()) {
			this.stop(request);
			// The stop result is discarded here; the size sample is the raw body length, or 0 when
			// the response has no raw bytes.
			this.stopwatch.add(getKey(request, StatisticType.SIZE), response.rawBytes != null ? response.rawBytes.length : 0L);
		}
	}
	
	public void complete(NetworkRequest request, DataResponse response) {
		// A response whose success flag is false is recorded as an error even if it carries data.
		if (response.success) {
			success(request, response);
		} else {
			error(request);
		}
	}
}
