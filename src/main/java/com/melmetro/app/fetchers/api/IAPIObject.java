package com.melmetro.app.fetchers.api;

import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.util.GsonUtils;

import java.util.HashMap;

/**
 * Base for Gson-mapped API objects; transient fields are left out of the JSON form.
 */
@Instrumented
public abstract class IAPIObject {
	
	public abstract IAPIObject cloneObject(boolean setDefaultValues);
	
	public transient int cacheStrategy = 0; 
	
	private transient HashMap<String, Object> clientData;
	/**
	 * Created lazily and never serialized, so it is lost when an object is cloned through JSON.
	 */
	public HashMap<String, Object> clientData() {
		if (clientData == null) {
			clientData = new HashMap<String, Object>();
		}
		return clientData;
	}
	
	public static IAPIObject fromJson(String json, boolean setDefaultValues) {
		// The base always returns null; the concrete classes supply their own static parser.
		return null;
	}
	
	public JsonObject toJsonTree() {
		try {
			// Returns null if serialization fails or the result is not a JSON object.
			return (JsonObject)GsonUtils.gson.toJsonTree(this);
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return GsonInstrumentation.toJson(GsonUtils.gson, this);
	}
}
