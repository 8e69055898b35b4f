/*
 * Pairs a department id with its name, both read as strings from JSON; a parsing failure makes
 * fromJson return null rather than throw.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  DepartmentInfo extends IAPIObject implements PostProcessable {

	/**
	 * The id is a String, so any comparison with it is textual, not numeric.
	 */
	public String departmentId;

	public String departmentName;

	public static DepartmentInfo fromJson(String json, boolean postProcess) {
		DepartmentInfo object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DepartmentInfo.class);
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
	public DepartmentInfo cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
