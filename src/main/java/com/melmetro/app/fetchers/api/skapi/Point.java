/*
 * A two-coordinate value with nullable x and y, parsed from JSON by fromJson. postProcess leaves
 * both as parsed, so a missing coordinate stays null, and cloneObject copies the point by
 * re-parsing toString.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/*
 * JSON API Object
 */
@Instrumented
public class Point extends IAPIObject implements PostProcessable {

	public Double x;
	public Double y;

	// constructors
	public Point() {}
	
	/**
	 * Returns null if parsing throws, after printing the stack trace.
	 */
	public static Point fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			Point point = GsonInstrumentation.fromJson(gson, rawJson, Point.class);
			if (postProcess)
				point.postProcess();
			return point;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
	}

	@Override
	public Point cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
