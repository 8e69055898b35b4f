/*
 * Models a response made of a shared common block and a list of community reward entries. fromJson
 * turns JSON text into an instance through the shared Gson instance and, when asked, runs
 * postProcess, which passes down into the common block and each list entry. cloneObject copies by
 * parsing the instance's string form again.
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
public class  CommunityRewardInfoResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;
	
	public List<CommunityRewardInfo> communityRewardInfos;

	/**
	 * Any Exception thrown while parsing or post-processing is printed and becomes a null return,
	 * so callers must check for null.
	 */
	public static CommunityRewardInfoResponse fromJson(String json, boolean postProcess) {
		CommunityRewardInfoResponse object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, CommunityRewardInfoResponse.class);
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
		if (communityRewardInfos != null) {
			for (CommunityRewardInfo communityRewardInfo: communityRewardInfos) {
				communityRewardInfo.postProcess();
			}
		}
	}

	@Override
	public CommunityRewardInfoResponse cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
