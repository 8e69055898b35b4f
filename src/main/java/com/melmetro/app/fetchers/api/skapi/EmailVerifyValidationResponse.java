/*
 * Holds a reply with a common block, a status, a message, and the email and user id it concerns.
 * fromJson parses the JSON and can run postProcess, which visits just the common block; the other
 * fields are plain values that need no further work.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  EmailVerifyValidationResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;

	public Integer status;

	public String message;

	public String email;

    public String userId;

	public static EmailVerifyValidationResponse fromJson(String json, boolean postProcess) {
		EmailVerifyValidationResponse object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmailVerifyValidationResponse.class);
			if (postProcess) {
				object.postProcess();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	public IAPIObject commonResponseData() {
		return this.common;
	}

	@Override
	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
	}

	@Override
	public EmailVerifyValidationResponse cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
