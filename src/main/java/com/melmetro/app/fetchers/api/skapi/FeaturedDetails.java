/*
 * Holds a featured description and a label URL read from JSON; fromJson returns null rather than
 * throwing on bad input, and postProcess does nothing.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  FeaturedDetails extends IAPIObject implements PostProcessable {

	public String featuredDescription;
    public String labelUrl;

	public static FeaturedDetails fromJson(String json, boolean postProcess) {
		FeaturedDetails object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FeaturedDetails.class);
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
	public FeaturedDetails cloneObject(boolean postProcess) {
		// The copy is a fresh parse of toString output, not a field-by-field copy.
		return fromJson(this.toString(), postProcess);
	}

}
