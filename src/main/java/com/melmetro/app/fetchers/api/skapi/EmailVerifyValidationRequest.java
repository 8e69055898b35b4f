/*
 * Holds an email verification id and the code to check against it, parsed from JSON with the
 * shared Gson instance; no post-processing is needed, and copies are made by parsing the string
 * form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  EmailVerifyValidationRequest extends IAPIObject implements PostProcessable {

	/**
	 * A boxed Long, so it is null rather than zero when the key is missing.
	 */
	public Long emailVerificationId;

	public String code;

	public static EmailVerifyValidationRequest fromJson(String json, boolean postProcess) {
		EmailVerifyValidationRequest object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmailVerifyValidationRequest.class);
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
	public void postProcess() {
	}

	@Override
	public EmailVerifyValidationRequest cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}
}
