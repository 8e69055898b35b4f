/*
 * Carries one email address as a request object that Gson reads from JSON. There are no nested
 * objects or defaults, so postProcess does nothing and cloneObject simply reparses the toString
 * text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SendBestBuyQRCodeEmailRequest extends IAPIObject implements PostProcessable {

	/**
	 * Left null when the JSON lacks the key, since postProcess supplies no default.
	 */
	public String emailAddress;


	/**
	 * Parsing failures are caught and printed, and the caller receives null.
	 */
	public static SendBestBuyQRCodeEmailRequest fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			SendBestBuyQRCodeEmailRequest obj = !(gson instanceof Gson)
					? gson.fromJson(json, SendBestBuyQRCodeEmailRequest.class)
					: GsonInstrumentation.fromJson(gson, json, SendBestBuyQRCodeEmailRequest.class);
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


	@Override
	public SendBestBuyQRCodeEmailRequest cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
