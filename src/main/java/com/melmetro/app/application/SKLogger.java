package com.melmetro.app.application;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.util.NotificationCenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers client log records in memory, writes them to disk in batches through SKDiskLogger and
 * uploads them on a timer, at session end and whenever the NetworkManager stops fetching. Client
 * logs and presence detail logs go to separate tables and URLs.
 */
public class SKLogger {
    private static final String LOG_TAG = SKLogger.class.getSimpleName();

    private static final boolean DEBUG = false;

    public static final String CLIENT_LOG_TABLE = "sklogs";
    private static final String CLIENT_LOG_URL = "/melmetro/v1/log/client_log";

    private static final String PRESENCE_DETAIL_LOG_TABLE = "presence_detail_logs";
    private static final String PRESENCE_DETAIL_LOG_URL = "/melmetro/v1/log/presence_detail_log";

    public static final String SKLOGGER_EVENT_RECEIVED_EVENT = "SKLOGGER_EVENT_RECEIVED_EVENT";
    public static final String LOG_EVENT_KEY = "LOG_EVENT_KEY";

    /**
     * A background save starts once the in-memory list holds at least this many records and no
     * save task is already running.
     */
    private static final int NUMBER_OF_LOGS_IN_MEMORY_BEFORE_SAVE_IS_INITIATED = 150;

    /**
     * Upper bound for getDuration, 5 * 60 * 1000 = 300000 ms, so a timer that was never stopped
     * reports at most five minutes.
     */
    private static long MAX_REPORTED_DURATION = 5 * 60 * 1000;

    /*******************************************************************************************
     * For Debugging Only
     *******************************************************************************************/
    public boolean printClientLogs;
    /**
     * Only the debug onStartSession, onEndSession and onEvent methods read or change this counter.
     * The persistent logging path ignores it.
     */
    public int sessionCount;
    /******************************************************************************************/


    // Dependencies
    AppInfo appInfo;
    private Account userAccount;
    LibPreferences prefs;
    Handler handler;
    private Runnable uploadLogsRunnable;
    private NetworkManager netMgr;
    private boolean disableHTTPS;
    SKDiskLogger skDiskLogger;
    SKDiskLogger presenceDetailLogger;
    private NotificationCenter notificationCenter;

    // In-Memory Log Store - To be flushed to db every so many loads;
    private JSONObject firstPresenceDetailLogRecord;
    private ArrayList<JSONObject> logsInMemory;

    // In-Memory storage for events
    HashMap<Integer, Long> timestampsByEventType;


    public SKLogger() {
    }

    /**
     * The listener registered here holds a reference to this logger for as long as the
     * NetworkManager keeps it, and netMgr must not be null.
     */
    public SKLogger(Context context, boolean printLogs, NetworkManager netMgr, AppInfo appInfo,
            LibPreferences prefs, String serverName, Account userAccount,
            boolean disableHTTPS) {
        this.userAccount = userAccount;
        printClientLogs = printLogs;
        this.appInfo = appInfo;
        this.prefs = prefs;
        this.handler = new Handler();
        this.uploadLogsRunnable = null;
        this.netMgr = netMgr;
        this.disableHTTPS = disableHTTPS;
        skDiskLogger = new SKDiskLogger(this, context, netMgr, CLIENT_LOG_URL, serverName,
                CLIENT_LOG_TABLE, disableHTTPS);
        presenceDetailLogger = new SKDiskLogger(this, context, netMgr, PRESENCE_DETAIL_LOG_URL,
                serverName, PRESENCE_DETAIL_LOG_TABLE, disableHTTPS);
        timestampsByEventType = new HashMap<Integer, Long>();

        // Initialize logsToSaveToDisk
        logsInMemory = new ArrayList<JSONObject>();
        firstPresenceDetailLogRecord = null;

        // Add listener to NetworkManager to monitor when requests go out
        this.netMgr.addPropertyChangeListener("isFetching",
                new NetworkManagerFieldListener());

    }

    public SKLogger(Context context, boolean printLogs, NetworkManager netMgr, AppInfo appInfo,
                    LibPreferences prefs, String serverName, Account userAccount,
                    boolean disableHTTPS, NotificationCenter notificationCenter) {
        // Same setup as the other constructor, plus a NotificationCenter that gets told about each
        // logged record. Without it, no notification is sent.
        this(context, printLogs, netMgr, appInfo, prefs, serverName, userAccount, disableHTTPS);
        this.notificationCenter = notificationCenter;
    }


    /** Loggers whose pending records are saved to disk together with the in-memory ones. */
    private final java.util.List<PersistentLogger> persistentLoggers = new java.util.concurrent.CopyOnWriteArrayList<PersistentLogger>();

    public void registerPersistentLogger(PersistentLogger persistentLogger) {
        if (persistentLogger != null && !persistentLoggers.contains(persistentLogger)) {
            persistentLoggers.add(persistentLogger);
        }
    }

    public void unregisterPersistentLogger(PersistentLogger persistentLogger) {
        persistentLoggers.remove(persistentLogger);
    }

    /*******************************************************************************************
     *  Dummy Interface FOR DEBUGGING ONLY
     *******************************************************************************************/
    public void onStartSession(Context context) {
        sessionCount++;
    }


    public void onEndSession(Context context) {
        sessionCount--;
    }


    public void onEvent(String eventName) {
        // A count of zero or below means every onStartSession has been matched by an onEndSession,
        // so the event is logged as an error.
        if (sessionCount <= 0) {
            Log.e(SKLogger.class.getName(), "No session for event: " + eventName);
        } else {
            Log.d(SKLogger.class.getName(), eventName + " (no params)");
        }
    }


    public void onEvent(String eventName, Map<String, String> params) {
        if (sessionCount <= 0) {
            Log.e(SKLogger.class.getName(), "No session for event: " + eventName);
        } else {
            Log.d(SKLogger.class.getName(), eventName + " " + params.toString());
        }
    }

    /*****************************************************************************************/


    /**
     * Log Persistent event. Persistent events are events that persist on the server to be read
     * and viewed for analytical purposes.
     * <p/>
     * This version operates on the IAPIOjbect interface.
     *
     * @param apiObject - object we are logging.
     */
    public void logPersistentEvent(IAPIObject apiObject) {
        // A record that fails to convert to JSON is dropped without any log line.
        try {
            logPersistentEvent(apiObject.toJSONObject());
        } catch (JSONException e) {
        }
    }


    /**
     * Log Persistent event. Persistent events are events that persist on the server to be read
     * and viewed for analytical purposes.
     *
     * @param logRecord - the {@link org.json.JSONObject JSONObject} being logged
     */
    public void logPersistentEvent(JSONObject logRecord)
            throws JSONException {

        // Attach timestamp to record
        timestampLog(logRecord);

        // The record printed here already carries the timestamp and user fields added above.
        if (printClientLogs) {
            Log.v(SKLogger.class.getName(), "Client Log: " + logRecord.toString());
        }

        // Send NotificationCenter message that an event has been received
        if (notificationCenter != null) {
            HashMap<String, Object> logArgs = new HashMap<String, Object>();
            logArgs.put(LOG_EVENT_KEY, logRecord);
            // Listeners get the same JSONObject that is buffered for disk, so changing it changes
            // the stored record too.
            notificationCenter.notifyEvent(SKLOGGER_EVENT_RECEIVED_EVENT, logArgs);
        }

        // Save the log event to memory
        addLogToMemory(logRecord);
    }


    /**
     * Logs a presence detail that will be sent to the server once a round of presence logs have
     * been completed. We only save the FIRST presence log record we receive as a means of saving
     * space.
     *
     * @param rec
     */
    public void logPresenceDetailRecord(IAPIObject rec) {
        // Log the first presence record I receive
        if (firstPresenceDetailLogRecord == null) {
            // If conversion fails, the field stays null and the next presence record is tried
            // instead.
            try {
                firstPresenceDetailLogRecord = rec.toJSONObject();
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Starts a timed log event. This will make a note of the time this event was started and
     * obtain the duration when a log event is fired with that same context.
     *
     * @param contextId is an arbitrary ID assigned to an identify this particular timer
     */
    public void startTimedLogEvent(int contextId) {
        startTimedLogEvent(contextId, System.currentTimeMillis());
    }


    /**
     * Starts a timed log event. This will make a note of the time this event was started and
     * obtain the duration when a log event is fired with that same context.
     *
     * @param contextId is an arbitrary ID assigned to an identify this particular timer
     * @param milliseconds
     */
    public void startTimedLogEvent(int contextId, Long milliseconds) {
        // Starting a timer again with the same contextId overwrites its earlier start time.
        timestampsByEventType.put(contextId, milliseconds);
    }


    /**
     * Use to clean up memory if timer stops without making a call to getDuration.
     *
     * @param contextId
     */
    public void removeEventTypeTimestamp(int contextId) {
        timestampsByEventType.remove(contextId);
    }


    /**
     * Gets the duration in milliseconds from when the {@link #startTimedLogEvent(int)} method was
     * called. Returns null if that context was not found in our HashMap.
     *
     * @param contextId
     * @return
     */
    public Long getDuration(int contextId) {
        // The start time is not removed here, so calling this again for the same id measures from
        // the same start.
        Long startMilliseconds = timestampsByEventType.get(contextId);
        if (startMilliseconds == null) {
            return null;
        }

        // A start time later than now gives a negative duration. Only the upper bound is clamped.
        long duration = System.currentTimeMillis() - startMilliseconds;

        // Clamping the Duration so we dont' get any runaway numbers
        if (duration > MAX_REPORTED_DURATION) {
            duration = MAX_REPORTED_DURATION;
        }

        return duration;
    }


    /**
     * Appends timestamp information to the log record
     *
     * @param logRecord
     * @throws JSONException
     */
    private void timestampLog(JSONObject logRecord) throws JSONException {
        // userAccount, prefs and appInfo must be set, as they are only by the full constructors.
        // With the no-arg constructor this line throws.
        logRecord.put("user_id", userAccount.getUserId());
        logRecord.put("app_install_ts", prefs.getAppInstalledTimestamp());
        logRecord.put("app_launch_ts", appInfo.appLaunchedTimestamp);
        // Milliseconds times 1000 gives microseconds only at millisecond precision. For example,
        // 1500 ms becomes 1500000.
        logRecord.put("client_event_micros", System.currentTimeMillis() * 1000L);
    }


    private boolean shouldFlushInMemoryLogs() {
        // The null check is needed because taking a snapshot sets the list to null until the next
        // record is added.
        return (saveLogsToDiskTask == null && logsInMemory != null && logsInMemory.size() >=
                NUMBER_OF_LOGS_IN_MEMORY_BEFORE_SAVE_IS_INITIATED);
    }


    /**
     * Method adds a single log record to logsInMemory. If we reach
     * NUMBER_OF_LOGS_IN_MEMORY_BEFORE_SAVE_IS_INITIATED records and no save is running, we
     * execute the {@link SaveLogsToDiskTask} which clears out our logsInMemory and writes the
     * records to disk.
     *
     * @param record
     */
    private synchronized void addLogToMemory(JSONObject record) {
        // Initialize records array if necessary
        if (logsInMemory == null) {
            // The list is rebuilt lazily after getSnapshotOfLogsInMemory has handed the old one to
            // a save.
            logsInMemory = new ArrayList<JSONObject>();
        }

        // Add record to logsInMemory
        logsInMemory.add(record);

        // Execute AsyncTask if we have reached the threshold number
        if (shouldFlushInMemoryLogs()) {
            saveLogsToDiskTask = new SaveLogsToDiskTask();
            // saveLogsToDiskTask is set before execute so that no second task starts before this
            // one clears the field.
            saveLogsToDiskTask.execute((Integer[]) null);
        }
    }


    /**
     * Returns a copy of all logs in memory, while emptying out the logsInMemory queue in a
     * thread-safe way
     *
     * @return
     */
    private synchronized ArrayList<JSONObject> getSnapshotOfLogsInMemory() {
        // Return the inMemory logs and then set to null to allow logsInMemory to be repopulated.
        ArrayList<JSONObject> retVal = logsInMemory;
        // The list is handed over instead of copied, and nulling it keeps any later record out of
        // the batch being written.
        logsInMemory = null;
        return retVal;
    }


    /**
     * Saves the first presence log detail we received from a round of presence logs.
     */
    private void saveFirstPresenceDetailLogToDisk() {
        // This field is read and cleared under the logger's lock, both here on the save task's
        // thread and on the timer's thread.
        JSONObject record;
        synchronized (this) {
            record = firstPresenceDetailLogRecord;
            firstPresenceDetailLogRecord = null;
        }
        if (record != null) {
            presenceDetailLogger.saveToDisk(record);
        }
    }


    /**
     * Call in order to commit all log entries in memory to disk.
     */
    private void saveLogsToDisk() {

        // Save the first presence detail record to disk
        saveFirstPresenceDetailLogToDisk();

        // Save records from memory
        ArrayList<JSONObject> logsToSaveToDisk = getSnapshotOfLogsInMemory();
        // The snapshot is null when another save has already taken the list and no record has
        // arrived since.
        if (logsToSaveToDisk != null) {
            for (JSONObject record : logsToSaveToDisk) {
                skDiskLogger.saveToDisk(record);
            }
        }

        // Records the registered loggers still hold are saved too, so they outlive the process.
        for (PersistentLogger persistentLogger : persistentLoggers) {
            for (com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord record : persistentLogger.getEvents()) {
                try {
                    JSONObject json = record.toJSONObject();
                    timestampLog(json);
                    skDiskLogger.saveToDisk(json);
                } catch (JSONException e) {
                }
            }
        }
    }


    /**
     * Uploads the saved logs of the skDiskLogger and presenceDetailLogger objects.
     */
    private void uploadLogs() {
        // Passing null means no completion callback.
        skDiskLogger.uploadLogs(null);
        presenceDetailLogger.uploadLogs(null);
    }


    // -------------- PUBLIC METHODS TO MANAGE LOGS ----------------//
    private SaveLogsToDiskTask saveLogsToDiskTask = null;

    /**
     * Ends the current session. Any saved logs will be saved to disk, and all saved logs will be
     * uploaded to the server.
     */
    public void endSession() {
        // If a save task is pending, cancel it.
        if (saveLogsToDiskTask != null) {
            // cancel(false) does not interrupt a save that is already running, so that save still
            // writes its batch. Records it has not taken are saved below.
            saveLogsToDiskTask.cancel(false);
            saveLogsToDiskTask = null;
        }
        // Save all queued in-memory logs to disk
        saveLogsToDisk();

        // Upload all saved entries now saved to disk
        uploadLogs();
    }


    /**
     * Starts the timer that periodically saves logs to disk and sends them to the server.
     *
     * @param milliseconds
     */
    public void startTimer(final long milliseconds) {

        // Calling this again replaces the stored runnable without removing the old one, so
        // cancelTimer would then stop only the newest one.
        uploadLogsRunnable = new Runnable() {
            @Override
            public void run() {
                saveLogsToDisk();
                uploadLogs();
                // The runnable posts itself again, so it repeats every period until cancelTimer
                // removes it.
                handler.postDelayed(this, milliseconds);
            }
        };

        // Post the task
        handler.postDelayed(uploadLogsRunnable, milliseconds);
    }


    /**
     * Cancels the upload of logs timer.
     */
    public void cancelTimer() {
        if (uploadLogsRunnable != null) {
            this.handler.removeCallbacks(uploadLogsRunnable);
        }
    }
    // --------------------------------------------- //


    /**
     * AsyncTask that executes at the bottom of addLogToMemory. Stores logs in memory to disk.
     */
    private class SaveLogsToDiskTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {

            // Write the logs to DB
            saveLogsToDisk();
            // Clearing the field at the end lets addLogToMemory start the next batch save.
            saveLogsToDiskTask = null;
            return null;
        }
    }

    /**
     * {@link PropertyChangeListener} class listens for field changes on the NetworkManager.
     * Uploads logs whenever the NetworkManager stops fetching.
     *
     */
    class NetworkManagerFieldListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Object source = evt.getSource();

            // Only changes from the NetworkManager given to the constructor cause an upload.
            if (source == netMgr) {
                if (!netMgr.isFetching()) {
                    uploadLogs();
                }
            }
        }
    }
}
