package com.melmetro.app.urlhandlers;

import android.util.Log;

import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for handling logging URL actions.
 * It will take the passed in serialized client log record and log it as a persistent event.
 */
public class LogHandler extends URLHandler
{
	/**
	 * Stores a JSON-serialized client log record from the URL as a persistent event.
	 */
	public final static String DISPATCHER_KEY = "log";
	private static final String PARAM_RECORD = "record";
	
	private SKLogger logger;

	public LogHandler(SKLogger logger) {
		this.logger = logger;
	}
	
	public void execute()
	{
		try {
			String logRecordJson =  params.get(PARAM_RECORD);

			// A missing or empty record is skipped without logging.
			if(logRecordJson != null && logRecordJson.length() > 0) {
				JSONObject jsonObj = new JSONObject(logRecordJson);
				SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
				logRecord.populateUsingJSONObject(jsonObj);
				logger.logPersistentEvent(logRecord);
			}
		} catch (JSONException e) {
			Log.e(LogHandler.class.getName(), e.getMessage());
		}
	}
}
