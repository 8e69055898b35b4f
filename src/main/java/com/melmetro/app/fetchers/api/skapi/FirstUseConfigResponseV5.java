/*
 * Models the first-use configuration reply: common data, a version number, a list of screen names,
 * a redirect delay in seconds, experiment data, a URL string and a list of image URLs. fromJson
 * parses the JSON and can run postProcess, which visits the common block and the experiment data
 * when present; commonResponseData exposes the common block. cloneObject copies by parsing the
 * string form again.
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
public class  FirstUseConfigResponseV5 extends IAPIResponseObject implements PostProcessable {
	
	public CommonResponseData common;
	
	public Integer firstUseVersion;
	
	public List<String> firstUseScreens;
		
	public Integer fastAppSwitchRedirectDelayInSeconds;
	
	public FirstUseExperimentData firstUseExperimentData;
	
	public String webRegIdFastAppSwitchUrl;
	
	public List<String> prefetchImageUrls;
	
	public static FirstUseConfigResponseV5 fromJson(String json, boolean postProcess) {
		FirstUseConfigResponseV5 object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FirstUseConfigResponseV5.class);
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
		// The two string lists need no post-processing, so only the nested objects are visited,
		// and each one only if the JSON supplied it.
		if (firstUseExperimentData != null) {
			firstUseExperimentData.postProcess();
		}
	}

	@Override
	public FirstUseConfigResponseV5 cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
