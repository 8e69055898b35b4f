/*
 * Holds a list of certificates and common data. When fromJson is called with post set, it calls
 * postProcess. That method handles the certificates before the common block, the reverse of the
 * other responses here, and skips each step when its field is absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetCertificateResponse extends IAPIResponseObject implements PostProcessable {
	public List<Certificate> certificates;
	public CommonResponseData common;

	public static GetCertificateResponse fromJson(String json, boolean post) {
		try {
			GetCertificateResponse got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCertificateResponse.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public IAPIObject commonResponseData() {
		// Exposes common to the base class; this is null when absent.
		return this.common;
	}

	@Override
	public void postProcess() {
		// Each certificate gets its own postProcess call, and a missing list is left null.
		if (this.certificates != null) {
			for (Certificate item : this.certificates) {
				item.postProcess();
			}
		}
		if (this.common != null) {
			this.common.postProcess();
		}
	}

	@Override
	public GetCertificateResponse cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
