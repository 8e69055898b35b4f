package com.melmetro.logging.dev;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A class used to persist log messages to a local SQLite database. This makes the data 
 * available for subsequent delivery to a remote log server.
 */
class DbMessagePersistence extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes onUpgrade drop the table, which discards every stored message.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "LOGGING_DEV";
	private static final String DATABASE_TABLE_NAME = "messages";
	private static final String DATABASE_CREATE_TABLE = 
       "CREATE TABLE IF NOT EXISTS " 
       + DATABASE_TABLE_NAME
       + " ("
       + "id INTEGER PRIMARY KEY AUTOINCREMENT"
       + ", message TEXT NOT NULL"
       + ", synced INTEGER NOT NULL DEFAULT 0"
       + ");";
	private static final String LOG_TAG = DbMessagePersistence.class.getSimpleName();
	private static final Object	InstanceLock = new Object();
	private static volatile DbMessagePersistence Instance = null;
	
	/**
	 * Once the table holds this many rows, add() trims it back to the newest LRU_CAP rows.
	 */
	static final int LRU_CAP = 10000; // limit on number of log records kept in LRU table
	
	/**
	 * Every database read and write goes through this one lock, so a count, select and delete run
	 * as one unit.
	 */
	private volatile Object databaseAccessLock = new Object();
	private final Context context;
	
	/**
	 * DbMessagePersistence constructor
	 * @param context The application context.
	 */
	private DbMessagePersistence(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
		// We do this in case something creates this instance using the activity context
		// instead of the application context. This will prevent a memory leak in that case.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Static routine for initializing this class.
	 * @param context The application context.
	 */
	public static void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("'context' cannot be null");
		}
		
		// Double-checked locking, which depends on Instance being volatile. A later call with a
		// different context is ignored.
		if (Instance == null) {
			synchronized (InstanceLock) {
				if (Instance == null) {
					Instance = new DbMessagePersistence(context, DATABASE_NAME);
				}
			}
		}
	}
	
	/**
	 * Singleton pattern method for obtaining an instance of this class.
	 * @return Returns an instance of this class.
	 * @throws IllegalStateException Throws this if initialize() has not been called yet.
	 */
	public static DbMessagePersistence getInstance() {
		// This never creates the instance, so initialize() must be called first.
		if (Instance == null) {
			throw new IllegalStateException("DbMessagePersistence.initialize() must be called before DbMessagePersistence.getInstance()");
		} else {
			return Instance;
		}
	}
	
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (databaseAccessLock) {
            db.execSQL(DATABASE_CREATE_TABLE);
        }
    }
    
    /**
     * Defines the behavior of the database upon updating the database version.
     * If this method is called, the current database will be dropped and rebuilt
     * @param db
     * @param oldVersion
     * @param newVersion
     * 
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // The upgrade does not migrate anything; all messages, synced or not, are lost.
		 synchronized (databaseAccessLock) {
		     String sql = String.format(Locale.US, "DROP TABLE IF EXISTS %1$s", DATABASE_TABLE_NAME);
		     db.execSQL(sql);
		     db.execSQL(DATABASE_CREATE_TABLE);
		 }
	}
	
	/**
	 * Adds a Message object to the database.
	 * 
	 * The database add will be checked for failure. False will be returned on failure.
	 * @param message The Message object to be added.
	 * @return Returns true on success otherwise false.
	 */
	public boolean add(Message message) {
		if (message == null) {
			throw new IllegalArgumentException("'message' cannot be null");
		}
		
		JSONObject messageJsonObj = null;
		ContentValues values = null;
		boolean success = false;
		
		try {
		    // Format the message as JSON
		    messageJsonObj = RemoteAppenderMessageFormatter.formatMessage(this.context, message);
		    values = new ContentValues();
		    values.put("message", messageJsonObj.toString());
		    
		    synchronized (this.databaseAccessLock) {
		        Log.d(LOG_TAG, "Adding message to persistence");
		        // insert() returns -1 on failure instead of throwing, so both kinds of failure end
		        // up as false.
		        success = (this.getWritableDatabase().insert(DATABASE_TABLE_NAME, null, values) != -1);
		    }
		} catch (SQLiteException sqliteException) {
		    Log.e(LOG_TAG, "add() failed", sqliteException);
		    success = false;
		}
		
		if (success) {
		    // The trim runs only after a successful insert, and it takes the lock again
		    // separately, so the insert and the trim are not one atomic step.
		    this.trimLruEntries();
		}
		
		return success;
	}
	
	/**
	 * Retrieves unsynced messages from the database and returns their database record IDs
	 * and JSON contents inside a TreeMap sorted by the database record ID.
	 * @param limit The maximum number of records to retrieve. Null or a value of 0 or less
	 * means no limit.
	 * @return Returns a TreeMap of record ID to JSON message text.
	 */
	public TreeMap<Long,String> getUnsyncedMessages(final Integer limit) {
		synchronized (this.databaseAccessLock) {

			TreeMap<Long, String> idToMessageMap = new TreeMap<Long, String>();
			Cursor results = null;

			try {
				// Build our limit string if we have a limit. If the limit parameter is null
				// or <= 0 then we don't have a limit and the return string will stay null.
				String limitStr = (((limit != null) && (limit > 0)) ? Integer.toString(limit) : null);

				// Get a read-only reference to the database
				SQLiteDatabase db = this.getReadableDatabase();
				// The null projection returns every column, so index 0 is id and index 1 is
				// message, following the CREATE TABLE column order.
				results = db.query(DATABASE_TABLE_NAME,
						null, 
						"synced = 0", 
						null,  
						null, 
						null, 
						"id ASC",
						limitStr);

				while (results.moveToNext()) {
					long id = results.getLong(0);
					String jsonMessage = results.getString(1);

					idToMessageMap.put(id, jsonMessage);
				}

			} finally {
				if (results != null) {
					try {
						results.close();
					} catch (Exception ex) {
						;
					}
				}
			}

			return idToMessageMap;
		}
	}
	
	/**
	 * Removes log messages that were already sent to the server and marked as synced.
	 */
	public void purgeSyncedMessages() {
		synchronized (this.databaseAccessLock) {
			int rowsAffected = 0;

			// Delete any records from this table that were marked as synced
			rowsAffected = this.getWritableDatabase().delete(DATABASE_TABLE_NAME,
					"synced = 1",
					null);
			if (rowsAffected > 0) {
				Log.d(LOG_TAG, String.format(Locale.US,
						"purgeSyncedMessages() %1$d rows deleted from %2$s",
						rowsAffected,
						DATABASE_TABLE_NAME));
			} 
		} // synchronized
	}
	
	/**
	 * Sets the message in the database with the supplied ID as synced.
	 * @param messageId The ID of the message to mark as synced.
	 */
	public void setMessageAsSynced(final long messageId) {
		synchronized(this.databaseAccessLock) {
			// checkForMessage does not take the lock itself; it relies on this caller already
			// holding it.
			if (this.checkForMessage(messageId)) {
				// Log record exists so let's mark it as synced
				ContentValues cv = new ContentValues();
				cv.put("synced", 1);
				this.getWritableDatabase().update(
						DATABASE_TABLE_NAME, 
						cv, 
						String.format(Locale.US, "id = %1$d", messageId), 
						null);
			} else {
				Log.w(LOG_TAG, String.format(Locale.US,
						"setMessageAsSynced() failed to find message %1$d",
						messageId));
			}
		}
	}
	
	/**
	 * If we have accumulated at least LRU_CAP log records in this database, then this 
	 * method can be used to trim off all records beyond the newest LRU_CAP ones.
	 */
	public void trimLruEntries() {
		synchronized (this.databaseAccessLock) {
			// If we have less than LRU_CAP records there is nothing to trim just yet
			if (getMessageCount() >= LRU_CAP) {
				Long id = null;
				Cursor cursor = null;
				try {
					// Order backwards to get the high id
					cursor = this.getReadableDatabase().query(DATABASE_TABLE_NAME, 
							new String[] { "id" }, null, null, null, null, "id DESC");
					// Position LRU_CAP in descending order is the newest row that falls outside
					// the cap. For example, with 10001 rows it is the oldest row, so one row is
					// deleted.
					if (cursor.moveToPosition(LRU_CAP)) {
						id = cursor.getLong(0);
					}
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception ex) {
							;
						}
					}
				}

				// LRU records are those whose id is lower than or equal to the Position=LRU_CAP 
				// record. So delete those records from here on out.
				int rowsAffected = 0;
				// If there are exactly LRU_CAP rows, moveToPosition fails and id stays null. The
				// filter then formats as "id <= null", which matches no rows.
				rowsAffected = this.getWritableDatabase().delete(DATABASE_TABLE_NAME,
						String.format(Locale.US, "id <= %1$d", id),
						null);
				if (rowsAffected > 0) {
					String logMsg = String.format(Locale.US,
							"trimLruEntries() %1$d LRU rows deleted form %2$s",
							rowsAffected,
							DATABASE_TABLE_NAME);
					Log.d(LOG_TAG, logMsg);
				} 
			}
		}
	}

	/**
	 * Used to get a count of the number of unsynced items in the message database table.
	 * @return A number representing the count of unsynced messages.
	 */
	public long getUnsyncedMessageCount() {
		synchronized (this.databaseAccessLock) {
			String sql = String.format(Locale.US, 
					"SELECT count(*) FROM %1$s WHERE synced = 0", 
					DATABASE_TABLE_NAME);
			SQLiteStatement dbStatement = this.getReadableDatabase().compileStatement(sql);
			long count;
			try {
				count = dbStatement.simpleQueryForLong();
			} finally {
				try {
					dbStatement.close();
				} catch (Exception ex) {
					Log.e(LOG_TAG, "SQLiteStatement.close() failed", ex);
				}
			}

			return count;
		}
	}

	/**
	 * Used to get a count of the total number of message records in the database table.
	 * @return A number representing the count of all messages.
	 */
	private long getMessageCount() {
		// This is called only from trimLruEntries, which already holds databaseAccessLock.
		String sql = String.format(Locale.US, 
				"SELECT count(*) FROM %1$s", 
				DATABASE_TABLE_NAME);
		SQLiteStatement dbStatement = this.getReadableDatabase().compileStatement(sql);
		long count;
		try {
			count = dbStatement.simpleQueryForLong();
		} finally {
			try {
				dbStatement.close();
			} catch (Exception ex) {
				Log.e(LOG_TAG, "SQLiteStatement.close() failed", ex);
			}
		}

		return count;
	}

	/**
	 * Used to determine if the supplied message ID is present in the database table.
	 * @param id The message ID to look for.
	 * @return Returns true if the supplied message ID exists otherwise false.
	 */
	private boolean checkForMessage(final long id) {
		SQLiteStatement dbStatement = null;
		String sql;
		boolean recordExists;

		try {
			sql = String.format(Locale.US, 
					"SELECT count(*) FROM %1$s WHERE id = ?", 
					DATABASE_TABLE_NAME);
			dbStatement = this.getReadableDatabase().compileStatement(sql);
			dbStatement.bindLong(1, id);
			long count = dbStatement.simpleQueryForLong();
			recordExists = (count > 0);
		} finally {
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (Exception ex) {
					Log.e(LOG_TAG, "SQLiteStatement.close() failed", ex);
				}
			}

		}

		return recordExists;
	}

}
