/*
 * Holds a provider code and an external reference id parsed from JSON, with no post-processing;
 * copies come from parsing the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  ExternalProviderInfo extends IAPIObject implements PostProcessable {

	/**
	 * The provider is a bare Integer whose values are not defined in this class, and it is null
	 * when absent.
	 */
	public Integer provider;

	public String externalReferenceId;

	public static ExternalProviderInfo fromJson(String json, boolean postProcess) {
		ExternalProviderInfo object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ExternalProviderInfo.class);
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
    public ExternalProviderInfo cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}
}
