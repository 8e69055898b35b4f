/*
 * Holds one offline data record parsed from JSON: a numeric category, a key and a version string,
 * and whichever nested info objects the JSON carried. fromJson parses the text with the shared
 * Gson instance and, when asked, runs postProcess, which passes the call on to each nested reward,
 * scan, shopping-list and ultrasonic object that is present so it can fill in its own defaults.
 * cloneObject copies the record by re-parsing its own toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.GsonUtils;

/*
 * JSON API Object
 */
@Instrumented
public class OfflineDataEntity extends IAPIObject implements PostProcessable {

	public Integer dataCategory;
	public String entityKey;
	public String entityVersion;
	public RedeemedRewardInfo rewardInfo;
	public ProductScanInfo scanInfo;
	public SKAPI.ShoppingListInfo shoppingListInfo;
	// Set on entities of the chains category (read by ChainDataSource).
	public ChainInfo chainInfo;
	// Set on entities of the ultrasonic category (read by UltrasonicTransmittersDataSource).
	public OfflineUltrasonicInfo ultrasonicInfo;

	// constructors
	public OfflineDataEntity() {}
	
	/**
	 * Parsing and post-processing share one try block, so an exception from either one, including
	 * one thrown inside a nested postProcess, has its stack trace printed and makes the method
	 * return null.
	 */
	public static OfflineDataEntity fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OfflineDataEntity entity = GsonInstrumentation.fromJson(gson, rawJson, OfflineDataEntity.class);
			if (postProcess)
				entity.postProcess();
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
		// nested objects
		if (rewardInfo != null)
			rewardInfo.postProcess();
		if (scanInfo != null)
			scanInfo.postProcess();
		if (shoppingListInfo != null)
			shoppingListInfo.postProcess();
		if (ultrasonicInfo != null)
			ultrasonicInfo.postProcess();
	}

	/**
	 * A copy whose text fails to re-parse comes back as null.
	 */
	@Override
	public OfflineDataEntity cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
