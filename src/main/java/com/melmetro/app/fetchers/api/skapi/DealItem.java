/*
 * Describes one deal entry read from JSON through the shared Gson instance, with an empty
 * postProcess and a copy made by parsing its string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  DealItem extends IAPIObject implements PostProcessable {

	public String imageUrl;

	/**
	 * Price is kept as the text received; nothing here converts or checks it as a number.
	 */
	public String price;

	public String skLink;

	public static DealItem fromJson(String json, boolean postProcess) {
		DealItem object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealItem.class);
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
	public DealItem cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
