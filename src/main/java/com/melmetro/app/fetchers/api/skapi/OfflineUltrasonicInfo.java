/*
 * Wraps a list of ultrasonic transmitters parsed from JSON. fromJson parses the text with the
 * shared Gson instance and, if asked, runs postProcess, which walks the list and post-processes
 * each transmitter in list order. A missing list stays null. cloneObject copies the object by
 * re-parsing its toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/*
 * JSON API Object
 */
@Instrumented
public class OfflineUltrasonicInfo extends IAPIObject implements PostProcessable {

	public List<UltrasonicTransmitter> ultrasonicTransmitters;

	// constructors
	public OfflineUltrasonicInfo() {}
	
	public static OfflineUltrasonicInfo fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OfflineUltrasonicInfo offlineUltrasonicInfo = GsonInstrumentation.fromJson(gson, rawJson, OfflineUltrasonicInfo.class);
			if (postProcess)
				offlineUltrasonicInfo.postProcess();
			return offlineUltrasonicInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
		// nested objects
		if (ultrasonicTransmitters != null) {
			// Each transmitter fills in its own defaults here, so an object built with
			// postProcess=false holds transmitters without those defaults.
			for (UltrasonicTransmitter ultrasonicTransmitter : ultrasonicTransmitters) {
				ultrasonicTransmitter.postProcess();
			}
		}
	}

	@Override
	public OfflineUltrasonicInfo cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
