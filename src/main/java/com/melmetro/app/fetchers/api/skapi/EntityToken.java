/*
 * Holds an entity id with a cache version and a cache key, all read as strings from JSON;
 * postProcess is empty, and cloneObject parses the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  EntityToken extends IAPIObject implements PostProcessable {
	
	public String entityId;
	
	public String cacheVersion;
	
	public String cacheKey;

	public static EntityToken fromJson(String json, boolean postProcess) {
		EntityToken object = null;
		try {
			// Fields whose keys are absent from the JSON stay null after this call.
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EntityToken.class);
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
	public EntityToken cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
