/*
 * Holds an email address and a user id; fromJson builds one from JSON text, postProcess is empty,
 * and cloneObject makes a copy by parsing the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  EmailVerifySendRequest extends IAPIObject implements PostProcessable {

	public String email;

	public String userId;

	/**
	 * On any Exception the stack trace is printed and null is returned, so a null result means the
	 * text could not be used.
	 */
	public static EmailVerifySendRequest fromJson(String json, boolean postProcess) {
		EmailVerifySendRequest object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmailVerifySendRequest.class);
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
	public EmailVerifySendRequest cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}
}
