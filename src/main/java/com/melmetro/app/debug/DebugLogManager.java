/*
 * Keeps an in-memory list of log lines per tag, also writes each line to logcat, and trims any tag
 * whose list reaches 1000 entries. A screen can register through a weak reference so that each new
 * line asks it to refresh, unless freezeLogs is set. All methods that touch the map are
 * synchronized.
 */
package com.melmetro.app.debug;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DebugLogManager {
	private HashMap<String,ArrayList<String>> logLines = new HashMap<String,ArrayList<String>>();
	/**
	 * A weak reference lets the manager hold the screen without keeping it alive after it closes.
	 */
	private WeakReference<DebugLogScreen> debugLogScreenWeakReference;
	/**
	 * Freezing only stops refresh requests; lines are still recorded.
	 */
	public boolean freezeLogs = false;
	private static final int MAXIMUM_LOG_SIZE_FOR_TAG = 1000;
	private static final int LOG_SIZE_FOR_REDUCTION_COUNT = 500;

	public void setDebugLogScreen(DebugLogScreen debugLogScreen) {
		debugLogScreenWeakReference = new WeakReference<DebugLogScreen>(debugLogScreen);
	}

	public synchronized void log (String tag, String logLine) {
		Log.d(tag, logLine);
		ArrayList<String> logsForTag;
		if (logLines.containsKey(tag)) {
			logsForTag = logLines.get(tag);
			
			int logCount = logsForTag.size();
			// drop the oldest entries once a tag's log gets too large
			if(logCount >= MAXIMUM_LOG_SIZE_FOR_TAG)
			{
				// Trimming keeps entries from index 500 onward. For example, 1000 entries become
				// the newest 500, and the add below brings the count to 501.
				ArrayList<String> reducedLogs = new ArrayList<String>(logsForTag.subList(LOG_SIZE_FOR_REDUCTION_COUNT, logCount));
				logLines.put(tag, reducedLogs);
				logsForTag = reducedLogs;
			}
		} else {
			logsForTag = new ArrayList<String>();
			logLines.put(tag, logsForTag);
		}
		logsForTag.add(logLine);
		if (debugLogScreenWeakReference != null) {
			DebugLogScreen debugLogScreen = debugLogScreenWeakReference.get();
			if (debugLogScreen != null && !freezeLogs) {
				debugLogScreen.scheduleRefresh();
			}
		}
	}

	public void logWithTimeStamp(String tag, String logLine) {
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe and
		// this method is not synchronized.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		log(tag, dateFormat.format(new Date())+":"+logLine);
	}

	public synchronized String getLogs (String tag) {
		// An unknown tag returns an empty string; otherwise each line is followed by a newline.
		String s = "";
		if (logLines.containsKey(tag)) {
			ArrayList<String> logsForTag = logLines.get(tag);
			StringBuilder stringBuilder = new StringBuilder();
			for (String logLine : logsForTag) {
				stringBuilder.append(logLine + "\n");
			}
			s = stringBuilder.toString();
		}
		return s;
	}

	public synchronized void clear(String tag) {
		// Replacing the list also creates an empty entry for a tag never logged. It does not ask
		// the screen to refresh.
		ArrayList<String> logsForTag = new ArrayList<String>();
		logLines.put(tag, logsForTag);
	}
}
