/*
 * Holds contact details as three optional strings, parsed from JSON with the shared Gson instance;
 * cloneObject copies by passing toString output back through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  CompanyInformation extends IAPIObject implements PostProcessable {


	public String email;
    public String phoneNumber;
    public String website;

	public static CompanyInformation fromJson(String json, boolean postProcess) {
		CompanyInformation object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, CompanyInformation.class);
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

	/**
	 * Nothing here needs deriving, so this method is empty and the postProcess flag of fromJson
	 * changes nothing for this type.
	 */
	@Override
	public void postProcess() {
	}

	@Override
	public CompanyInformation cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
