/*
 * Holds a list of certificate cache keys for a request. fromJson parses it, postProcess is empty,
 * and cloneObject copies it by reparsing its toString() text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetCertificateRequest extends IAPIObject implements PostProcessable {
	/**
	 * Not checked here, so a null or empty list is passed on unchanged.
	 */
	public List<String> cacheKeys;

	public static GetCertificateRequest fromJson(String json, boolean post) {
		try {
			GetCertificateRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCertificateRequest.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			// The error is only printed. Callers see null and cannot tell a parse failure from a
			// null input.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess() {
	}

	@Override
	public GetCertificateRequest cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
