/*
 * Holds an event name and a map of string rules, parsed from JSON by fromJson through the shared
 * parser in GsonUtils. postProcess does nothing for this type, so the flag passed to fromJson only
 * decides whether that empty call is made. cloneObject copies the object by parsing its own string
 * form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.Map;

/**
 * API object representing ClientEventMatchRule.
 */
@SuppressWarnings("unused")
@Instrumented
public class ClientEventMatchRule extends IAPIObject implements PostProcessable {
	public String eventName;
	public Map<String,String> rules;


	/**
	 * Any exception from parsing or post-processing is printed and swallowed, and the caller gets
	 * null instead. A null result therefore means the JSON could not be turned into a rule.
	 */
	public static ClientEventMatchRule fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			ClientEventMatchRule rule = !(gson instanceof Gson) ? gson.fromJson(json, ClientEventMatchRule.class)
					: GsonInstrumentation.fromJson(gson, json, ClientEventMatchRule.class);
			if(postProcess)
				rule.postProcess();
			return rule;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void postProcess(){
	}

	@Override
	public ClientEventMatchRule cloneObject(boolean deepClone) {
		// The deepClone flag is passed on as postProcess, which changes nothing here, so the copy
		// holds only what the toString output carries.
		return fromJson(this.toString(), deepClone);
	}
}
