package com.melmetro.app.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.fetchers.network.NetworkRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.melmetro.app.fetchers.network.QueryParameter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SKDiskLogger is responsible for saving logs to disk and uploading them to the server.
 */
public class SKDiskLogger {
	private static final String DATABASE_NAME = "logs";
	private static final int DATABASE_VERSION = 1; 
	private static final String TIMESTAMP_COLUMN = "timestamp";
	private static final String DATA_COLUMN = "data";

	private static final String HTTP = "http";
	private static final String HTTPS = "https";

	private static final int DEFAULT_BATCH_SIZE = 20;

	SKLogger logger;
	NetworkManager netMgr;

	//vars for database
	private DatabaseHelper databaseHelper;
	
	private boolean disableHTTPS;
	private String logUrl;
	String domain;
	private String logTable;
	
	//uploading logs on a separate thread
	private PersistThread persistThread;
	private List<JSONObject> inMemoryLogs;
	
	//Stuff for Uploading Logs
	private int batchSize;
	/**
	 * Set by callers and cleared by the worker thread; the worker loops again if a new upload
	 * request arrived during a pass.
	 */
	private Boolean shouldUpload;
	NetworkRequest logUploadRequest = null;	
	
	/**
	 * Saves the values of one event record to the given table, as saveToDisk does for a request.
	 */
	public static void log(java.util.Map<String, ?> values, Context applicationContext, String logTable) {
		DatabaseHelper dbHelper = new DatabaseHelper(applicationContext, logTable);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put(TIMESTAMP_COLUMN, System.currentTimeMillis());
		value.put(DATA_COLUMN, new JSONObject(values).toString());
		db.insert(logTable, null, value);
		dbHelper.close();
	}

	/**
	 * Saves a single log record to the given table.
	 */
	public static void saveToDisk(IAPIObject request, Context applicationContext, String logTable){
		//Create a database for this log table		
		DatabaseHelper dbHelper = new DatabaseHelper(applicationContext, logTable);
		// Opens its own helper and connection, so this works without an SKDiskLogger instance.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			JSONObject requestJSONObject = request.toJSONObject();
			String log = requestJSONObject.toString();

			ContentValues value = new ContentValues();
			value.put(TIMESTAMP_COLUMN, System.currentTimeMillis());
			value.put(DATA_COLUMN, log);

			db.insert(logTable, null, value);
		}
		catch (JSONException e) {
			//Silently fail
		}

		dbHelper.close();
	}
	
	public SKDiskLogger(SKLogger logger, Context applicationContext, NetworkManager networkMgr,
			          String logUrl, String domain, String logTable, boolean disableHTTPS) {
		this.logger = logger;
		this.netMgr = networkMgr;

		this.logUrl = logUrl;
		this.domain = domain;
		this.logTable = logTable;
		
		inMemoryLogs = new ArrayList<JSONObject>();
		batchSize = DEFAULT_BATCH_SIZE;
		this.disableHTTPS = disableHTTPS;

		open(applicationContext);
	}
		
	public SKDiskLogger open(Context context) throws SQLException {
		databaseHelper = new DatabaseHelper(context, logTable);
		return this;
	}
	
	public void close() {
		databaseHelper.close();
	}
	
	public void saveToDisk(JSONObject requestJSONObject) {
		if (requestJSONObject == null) {
			return;
		}

		String log = requestJSONObject.toString();

		ContentValues value = new ContentValues();
		value.put(TIMESTAMP_COLUMN, System.currentTimeMillis());
		value.put(DATA_COLUMN, log);

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		long rowId = db.insert(logTable, null, value);

		//if the insertion fails, store this in the in-memory list
		if (rowId == -1) {
			synchronized(inMemoryLogs) {
				inMemoryLogs.add(requestJSONObject);
			}
		}
	}
	
	public void uploadLogs(List<JSONObject> remainingMemoryLogs) {
		if (remainingMemoryLogs != null) {
			//there are some logs that still need to be saved to disk. Add this list to the inMemoryLogs.
			synchronized(inMemoryLogs) {
				inMemoryLogs.addAll(remainingMemoryLogs);
			}
		}
		
		synchronized (this) {
			shouldUpload = true;

			//there is currently no thread working through the logging. Start one.
			if (persistThread == null) {
				persistThread = new PersistThread();
				persistThread.start();
			}
		}
	}
	
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	
	/**
	* Opens and closes the database for log storage
	*/
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private String tableName;
		
		DatabaseHelper(Context context, String tableName) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.tableName = tableName;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// The table is created on every writable open because each log table shares the one
			// "logs" database, whose version callbacks run only once.
			if (!db.isReadOnly()) {
				createTable(db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(SKDiskLogger.class.getName(), "Upgrading log database from version " +
				oldVersion + " to " + newVersion + ", which will destroy all old data");

			dropTable(db);
			onCreate(db);
		}

		private void createTable(SQLiteDatabase db) {
			String tableStr = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
			TIMESTAMP_COLUMN + " INTEGER NOT NULL, " + DATA_COLUMN + " TEXT NOT NULL)";

			db.execSQL(tableStr);
		}

		private void dropTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
	}
	
	class PersistThread extends Thread {
		private long latestRowId = 0;

		/**
		  * Tries to send logs to the server.
		  * 
		  * @return true if the logs were uploaded successfully
		  */
		private boolean sendLogsToServer(List<JSONObject> logs) {
			boolean logUploadSuccess = false;
			// An empty batch counts as a failure, so nothing is deleted.
			if ((logs != null) && (logs.size() == 0)) {
				return logUploadSuccess;
			}

			try {
				//Setup final URL
				Uri.Builder uriBuilder = new Uri.Builder();

				if (!disableHTTPS) {
					uriBuilder.scheme(HTTPS);
				} else {
					uriBuilder.scheme(HTTP);
				}

				uriBuilder.encodedAuthority(domain);
				uriBuilder.path(logUrl);

				//Calculate secs_since_event for each log entry
				JSONObject record;
				for (JSONObject log : logs) {
					try {
						record = log;
						// Event times are in microseconds; for example, an event logged 90,000,000
						// microseconds ago gets 90.
						long curr_time_micros = System.currentTimeMillis() * 1000;
						long event_time_micros = record.getLong("client_event_micros");

						//Add the field
						record.put("secs_since_event", (int) ((curr_time_micros - event_time_micros) / 1000000));
					} catch (JSONException e) {
						//silently fail
					}
				}

				JSONArray jsonLogs = new JSONArray(logs);
				String jsonData = jsonLogs.toString();
				ArrayList<QueryParameter> postKeys = new ArrayList<QueryParameter>();
				postKeys.add(new QueryParameter("log_records_json", jsonData));
				postKeys.add(new QueryParameter("content_length", Integer.toString(jsonData.length())));

				logUploadRequest = new NetworkRequest(true, null);
				logUploadRequest.populateURL(uriBuilder, postKeys);
				DataResponse resp = netMgr.fetchInBackground(logUploadRequest, null);

				logUploadSuccess = resp.success;

			} catch (UnsupportedEncodingException ex) {
				//Just return for now
				return logUploadSuccess;
			}			
			
			return logUploadSuccess;
		}
		
		@Override
		public void run() {
			//as long as we need to sync since the last iteration of this thread, continue looping
			while (shouldUpload) {
				shouldUpload = false;
				
				List<JSONObject> recentLogs = new ArrayList<JSONObject>();
				List<JSONObject> inMemoryLogCopy = new ArrayList<JSONObject>();
				
				//get a copy of the in memory logs. Within a synchronized block because this could change at any time.
				synchronized(inMemoryLogs) {
					inMemoryLogCopy.addAll(inMemoryLogs);
				}

				for (JSONObject log : inMemoryLogCopy) {
					recentLogs.add(log);
				}

				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				
				// Ordered by timestamp and rowid so deleting everything up to the last sent
				// timestamp and rowid removes only rows that were sent.
				Cursor cursor = db.query(logTable, new String[] {TIMESTAMP_COLUMN, DATA_COLUMN, "rowid"},
						 null, null, null, null, TIMESTAMP_COLUMN + ", rowid");

				long latestTimestamp = 0;
				int currNumLogs = recentLogs.size();
				// Read once per pass, so setBatchSize takes effect on the next pass.
				int currBatchSize = batchSize;

				try{
					while(true) {
						// In-memory logs fill the first batch before any disk rows are read.
						if(currNumLogs >= currBatchSize){
							// The in-memory copy is passed to every batch, so it is removed from
							// memory after the first batch that succeeds.
							boolean shouldDeleteLogs = sendLogBatch(recentLogs, inMemoryLogCopy, latestTimestamp);
							recentLogs.clear();

							if(shouldDeleteLogs){
								//start counting the next batch
								currNumLogs = 0;
							}else{
								//the upload failed, so stop sending data to the server.
								break;
							}
						}

						//get the next log from the disk
						boolean hasNextLog = false;
						try {
							hasNextLog = cursor.moveToNext();
							if (hasNextLog) {
								//this is a valid log entry, add to batch
								latestTimestamp = cursor.getLong(0);
								latestRowId = cursor.getLong(2);
								String log = cursor.getString(1);

								JSONObject logObject = new JSONObject(log);
								recentLogs.add(logObject);
								currNumLogs++;
							} else {
								//out of logs to process
								break;
							}
						} catch (JSONException ex) {
							//skip entries that cannot be parsed
						} catch (IllegalStateException ex) {
							//the cursor is no longer usable, so just exit.
							break;
						}
					}
				}finally{
					//close the cursor upon completion of this loop
					cursor.close();
				}

				//Send the remaining logs to the server.
				if (!recentLogs.isEmpty()) {
					sendLogBatch(recentLogs, inMemoryLogCopy, latestTimestamp);
				}
			}

			synchronized (SKDiskLogger.this) {
				persistThread = null;
				if (shouldUpload) {
					persistThread = new PersistThread();
					persistThread.start();
				}
			}
		}

		/**
		  * Sends a log batch and deletes the logs if successful.
		  * Returns whether the logs were deleted.
		  */
		private boolean sendLogBatch(List<JSONObject> records, List<JSONObject> inMemoryLogCopy, long latestTimestamp){
			
			//attempt to send the logs to the server
			boolean shouldDeleteLogs = sendLogsToServer(records);

			if(shouldDeleteLogs){ 
				//if there are in memory logs, delete them
				if (inMemoryLogCopy != null && inMemoryLogCopy.size() > 0) {
					synchronized(inMemoryLogs) {
						inMemoryLogs.removeAll(inMemoryLogCopy);
					}
				}
				
				// A zero timestamp means the batch held only in-memory logs, so no rows are
				// deleted.
				if (latestTimestamp > 0) {
					//when successful then delete all entries until this timestamp
					try {
						SQLiteDatabase db = databaseHelper.getWritableDatabase();

						// Rows sharing the last timestamp but not yet read are kept.
						db.delete(logTable, TIMESTAMP_COLUMN + " < " + latestTimestamp + " OR (" +
								TIMESTAMP_COLUMN + " = " + latestTimestamp + " AND rowid <= " + latestRowId + ")", null);
					} catch (SQLiteException ex) {
						//ignore delete failures
					}
				}
			}
			
			return shouldDeleteLogs;
		}
	}	
}
