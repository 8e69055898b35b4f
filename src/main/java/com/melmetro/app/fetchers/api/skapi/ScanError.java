/*
 * Holds one scan error record parsed from JSON with Gson: barcode, bundle, location, product
 * family ids, a status and a client timestamp in milliseconds. postProcess has nothing to default,
 * so fromJson gives the same fields with or without defaults.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class ScanError extends IAPIObject implements PostProcessable {

	public String barcode;

	public String bundleId;

	public Long clientTimestampMs;

	public String locationId;

	public String productFamilyId;

	public List<String> productFamilyIds;

	public Integer status;


	/**
	 * Any exception while parsing is printed and swallowed, so callers must treat a null result as
	 * failure.
	 */
	public static ScanError fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			ScanError obj = !(gson instanceof Gson)
					? gson.fromJson(json, ScanError.class)
					: GsonInstrumentation.fromJson(gson, json, ScanError.class);
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	// Post processing related method.
	@Override public void postProcess() {
	}


	/**
	 * Copies by reparsing the toString text, so fields survive only as far as that text carries
	 * them.
	 */
	@Override
	public ScanError cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
