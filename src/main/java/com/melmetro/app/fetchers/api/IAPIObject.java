package com.melmetro.app.fetchers.api;

import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.util.GsonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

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
	
	/**
	 * The common section (points, popups, overlays...) that a response carries for the common
	 * handlers; objects without one return null. Responses override it.
	 */
	public IAPIObject commonResponseData() {
		return null;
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
	
	/**
	 * The JSON form of this object as an org.json object, made from the same Gson mapping as
	 * toString(); APIManager turns it into the request parameters.
	 */
	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject(toString());
	}

	/**
	 * Fills this object's mapped fields from the JSON form; a field whose key is absent is set to
	 * its JSON-less value (null), like a fresh Gson parse.
	 */
	public void populateUsingJSONObject(JSONObject json) throws JSONException {
		Object parsed;
		try {
			parsed = GsonInstrumentation.fromJson(GsonUtils.gson, json.toString(), getClass());
		} catch (RuntimeException e) {
			throw new JSONException(e.toString());
		}
		for (Class<?> c = getClass(); c != null && c != IAPIObject.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, field.get(parsed));
				} catch (IllegalAccessException e) {
					throw new JSONException(e.toString());
				}
			}
		}
	}

	@Override
	public String toString() {
		return GsonInstrumentation.toJson(GsonUtils.gson, this);
	}
}
