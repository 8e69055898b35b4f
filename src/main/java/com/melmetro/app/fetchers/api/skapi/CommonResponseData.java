/*
 * Shared block attached to API responses. It bundles a request id, a retry flag and optional
 * sub-responses for points, popups, toast, awards, overlays, tracking URLs and auth tokens.
 * postProcess passes the call to each sub-response that is present, so one call on this object
 * finishes the whole tree. ClientFlagsListResponse reaches this block through its common field.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import javax.annotation.Nullable;

/**
 * API object representing CommonResponseData.
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonResponseData extends IAPIObject implements PostProcessable {

	public String requestId;
	/**
	 * Marked nullable, and postProcess never creates it, so readers must expect null whenever the
	 * JSON has no points data.
	 */
	@Nullable
	public CommonPointsResponse pointsResponse;
	public CommonPopupsResponse popupsResponse;
	public CommonToastResponse toastResponse;
	public CommonAwardsResponse awardsResponse;
	/**
	 * A missing value becomes false in postProcess; an explicit value from the JSON is kept.
	 */
	public Boolean retry;
	public CommonOverlaysResponse overlaysResponse;
	public CommonTrackingURLResponse trackingUrlResponse;
	/**
	 * Not visited by postProcess, so its tokens stay exactly as parsed.
	 */
	public CommonAuthTokenResponse authTokenResponse;


	public static CommonResponseData fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonResponseData data = !(gson instanceof Gson) ? gson.fromJson(json, CommonResponseData.class)
					: GsonInstrumentation.fromJson(gson, json, CommonResponseData.class);
			if(postProcess)
				data.postProcess();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postProcess(){
		// Every sub-response is optional, so each call is guarded. An absent sub-response stays
		// null rather than being created.
		if (pointsResponse != null) {
			pointsResponse.postProcess();
		}
		if (popupsResponse != null) {
			popupsResponse.postProcess();
		}
		if (toastResponse != null) {
			toastResponse.postProcess();
		}
		if (awardsResponse != null) {
			awardsResponse.postProcess();
		}
		if (retry == null) {
			retry = false;
		}
		if (overlaysResponse != null) {
			overlaysResponse.postProcess();
		}
		if (trackingUrlResponse != null) {
			trackingUrlResponse.postProcess();
		}
	}

	@Override
	public CommonResponseData cloneObject(boolean deepClone) {
		// The copy is rebuilt from the string form, so its sub-responses are new objects that do
		// not share references with this one.
		return fromJson(this.toString(), deepClone);
	}
}
