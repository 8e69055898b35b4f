/*
 * Holds a coin balance, the change in coins and a numeric change type. All three are nullable
 * Integers that stay null when the JSON lacks them, because postProcess sets no defaults. The int
 * setters let code fill these fields from primitives, and cloneObject copies by parsing the string
 * form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API object representing CommonPointsResponse
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonPointsResponse extends IAPIObject implements PostProcessable {

	/**
	 * Null means the JSON carried no balance; nothing here substitutes zero.
	 */
	public Integer coinsBalance;
	public Integer coinsDelta;
	public Integer coinsDeltaType;

	public static CommonPointsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonPointsResponse response = !(gson instanceof Gson) ? gson.fromJson(json, CommonPointsResponse.class)
					: GsonInstrumentation.fromJson(gson, json, CommonPointsResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Empty, so a parsed response keeps null for any coin field the JSON did not contain.
	 */
	@Override
	public void postProcess() {

	}

	/**
	 * Autoboxes the int into the Integer field, so the field is non-null after this call even if
	 * parsing left it null.
	 */
	public void setCoinsBalanceInt(int points) {
		coinsBalance = points;
	}

	public void setCoinsDeltaInt(int changeInPoints) {
		coinsDelta = changeInPoints;
	}

	public void setCoinsDeltaTypeInt(int changeType) {
		coinsDeltaType = changeType;
	}

	@Override
	public CommonPointsResponse cloneObject(boolean deepClone) {
		return fromJson(this.toString(), deepClone);
	}
}
