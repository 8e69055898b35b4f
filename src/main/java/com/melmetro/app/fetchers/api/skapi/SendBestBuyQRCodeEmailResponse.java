/*
 * Parses a reply whose only field is the common response block and exposes it through
 * commonResponseData, so shared response handling can read it. With defaults on, postProcess
 * forwards to that block when it is present, and cloneObject reparses the toString text through
 * fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SendBestBuyQRCodeEmailResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;


	public static SendBestBuyQRCodeEmailResponse fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			SendBestBuyQRCodeEmailResponse obj = !(gson instanceof Gson)
					? gson.fromJson(json, SendBestBuyQRCodeEmailResponse.class)
					: GsonInstrumentation.fromJson(gson, json, SendBestBuyQRCodeEmailResponse.class);
			// If Gson returns null, this postProcess call throws and the catch below returns null,
			// which matches the result without defaults.
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public IAPIObject commonResponseData() {
		return common;
	}


	// Post processing related method.
	@Override public void postProcess() {
		// Copied to a local so the null check and the call see the same reference.
		CommonResponseData common = this.common;
		if (common != null) {
			common.postProcess();
		}
	}


	@Override
	public SendBestBuyQRCodeEmailResponse cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
