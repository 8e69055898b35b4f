/*
 * Holds a reply made of a shared common block, a numeric status and a message. fromJson parses it
 * and may run postProcess, which passes down only into the common block; commonResponseData
 * exposes that block through the IAPIObject type.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  EmailVerifySendResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;

	public Integer status;

	public String message;

	public static EmailVerifySendResponse fromJson(String json, boolean postProcess) {
		EmailVerifySendResponse object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmailVerifySendResponse.class);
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
	public EmailVerifySendResponse cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}
}
