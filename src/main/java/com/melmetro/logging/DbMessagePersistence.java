package com.melmetro.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * SQLiteOpenHelper instance tuned to persist and reload log messages.
 **/
@Instrumented
public class DbMessagePersistence extends SQLiteOpenHelper {

    /**
     * Tag for logcat output from this class.
     */
    public static final String TAG = "d";

    /** Singleton instance */
    public static volatile DbMessagePersistence instance;
    public static final Object INSTANCE_LOCK = new Object();

    /** Version of the database schema and therefore upgrades */
    public static final int DB_VERSION = 5;

    /** Message table name */
    public static final String TABLE_NAME = "messages";

    /** Max number of messages to store */
    public static final int MAX_MESSAGES = 10000;

    /** Name of the logging database */
    public static final String DEV_DB_NAME = "LOGGING_DEV";

    /**
     * The synced column starts at 0 and is set to 1 after upload; deleteSynced clears only rows
     * with 1.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "message TEXT NOT NULL, " +
                    "synced INTEGER NOT NULL DEFAULT 0);";

    /** Caller supplied application context */
    public final Context appContext;

    /** Prevents simultaneous read write */
    public volatile Object dbLock = new Object();

    /**
     * Returns the singleton instance of {@link DbMessagePersistence}. The instance first has to be
     * initialized by calling the {@link #initialize(Context)} method.
     *
     * @return instance of {@link DbMessagePersistence}
     */
    public static DbMessagePersistence getInstance() {
        // Throws instead of creating lazily, because creation needs a Context.
        if (instance == null) {
            throw new IllegalStateException(
                    "DbMessagePersistence.initialize() must be called before DbMessagePersistence.getInstance()");
        }
        return instance;
    }

    /**
     * Initializes singleton instance of {@link DbMessagePersistence}.
     *
     * @param appContext the Android application context
     */
    public static void initialize(Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }
        // Double-checked locking on the volatile field, so only one helper is built even when
        // threads race.
        if (null == instance) {
            synchronized (INSTANCE_LOCK) {
                if (null == instance) {
                    instance = new DbMessagePersistence(appContext, DEV_DB_NAME);
                }
            }
        }
    }

    /**
     * Inserts a {@link LogMessage} into the database table. SQLite errors are logged and not
     * propagated to the caller.
     *
     * @param logMessage {@link LogMessage} to persist
     * @return true if the add was successful, false otherwise
     */
    public boolean add2(LogMessage logMessage) {
        // Null is rejected up front; only SQLiteException is caught further down.
        if (null == logMessage) {
            throw new IllegalArgumentException("'message' cannot be null");
        }
        boolean result = false;

        try {
            final JSONObject json = MessageJsonBuilder.toJsonPayload(appContext, logMessage);

            final ContentValues values = new ContentValues();
            values.put("message", JSONObjectInstrumentation.toString(json));

            // Holds dbLock for the write so it cannot interleave with a trim or a sync update.
            synchronized (dbLock) {
                final SQLiteDatabase db = getWritableDatabase();
                final long rowId =
                        SQLiteInstrumentation.insert(db, TABLE_NAME, null, values);
                // insert returns -1 on failure, so a success counts only a real row id.
                if (-1 != rowId) {
                    result = true;
                }
            }
        } catch (SQLiteException err) {
            Log.e(TAG, "add() failed", err);
        }
        // Trims only after a successful insert, and outside the insert's lock block; trimOldest
        // takes dbLock itself.
        if (result) {
            trimOldest();
        }

        return result;
    }

    /**
     * Returns a boolean indicating whether the log message exist in the persistence table.
     *
     * @param logId log id of the {@link LogMessage} to check
     * @return boolean indicating whether the entry exists
     */
    public final boolean exists(long logId) {
        // Takes no dbLock, so callers that need a consistent check hold it, as markSynced does.
        boolean result = false;
        SQLiteStatement stmt = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            stmt = db.compileStatement(String.format(Locale.US,
                    "SELECT count(*) FROM %1$s WHERE id = ?",
                    TABLE_NAME));
            stmt.bindLong(1, logId);
            long count = stmt.simpleQueryForLong();
            if (count > 0) {
                result = true;
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception err) {
                    Log.e(TAG, "SQLiteStatement.close() failed", err);
                }
            }
        }
        return result;
    }

    /**
     * Returns the total number of stored messages.
     */
    public final long count4() {
        // Runs without dbLock; trimOldest calls it while already holding the lock.
        long count = 0;

        final SQLiteDatabase db = getReadableDatabase();
        final SQLiteStatement stmt = db.compileStatement(String.format(Locale.US,
                "SELECT count(*) FROM %1$s", TABLE_NAME));
        try {
            count = stmt.simpleQueryForLong();
        } finally {
            try {
                stmt.close();
            } catch (Exception err) {
                Log.e(TAG, "SQLiteStatement.close() failed", err);
            }
        }
        return count;
    }

    /**
     * Returns the number of un-synced {@link LogMessage} queued for storage.
     *
     * @return number of un-synced log messages
     */
    public long countUnsynced() {
        // Counts only rows with synced = 0, the rows still queued.
        synchronized (dbLock) {
            long count = 0;
            final SQLiteDatabase db = getReadableDatabase();
            final SQLiteStatement stmt = db.compileStatement(String.format(Locale.US,
                    "SELECT count(*) FROM %1$s WHERE synced = 0", TABLE_NAME));
            try {
                count = stmt.simpleQueryForLong();
            } finally {
                try {
                    stmt.close();
                } catch (Exception err) {
                    Log.e(TAG, "SQLiteStatement.close() failed", err);
                }
            }

            return count;
        }
    }

    /**
     * Obtains up to 'limit' number of un-synced messages and returns them in ascending id order.
     *
     * @param limit the number of results to return
     * @return {@link TreeMap} of unsynced message JSONObject instances
     */
    public TreeMap<Long, String> getUnsynced(final Integer limit) {
        synchronized (dbLock) {
            TreeMap<Long, String> results = new TreeMap<Long, String>();
            Cursor cursor = null;
            try {
                // create a query for unsent message
                String sqlLimit = null;
                // Null, zero or a negative limit sends no LIMIT, so every unsynced row is
                // returned.
                if ((limit != null) && (limit > 0)) {
                    sqlLimit = Integer.toString(limit);
                }
                final SQLiteDatabase db = getReadableDatabase();
                cursor = SQLiteInstrumentation.query(db,
                        TABLE_NAME,
                        null,
                        "synced = 0",
                        null,
                        null,
                        null,
                        "id ASC",
                        sqlLimit);
                // Column 0 is id and column 1 is message, following the table's declared order
                // under a null projection.
                while (cursor.moveToNext()) {
                    final long messageId = cursor.getLong(0);
                    final String message = cursor.getString(1);
                    // TreeMap keeps ids ascending, so callers iterate oldest first.
                    results.put(messageId, message);
                }
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
            return results;
        }
    }

    /**
     * Deletes the messages marked as synced from the logging persistence table.
     */
    public void deleteSynced() {
        synchronized (dbLock) {
            final SQLiteDatabase db = getWritableDatabase();
            final int rowsDeleted = SQLiteInstrumentation.delete(db, TABLE_NAME, "synced = 1", null);
            if (rowsDeleted > 0) {
                // The formatted text is built and then dropped, so nothing is logged.
                String.format(Locale.US,
                        "purgeSyncedMessages() %1$d rows deleted from %2$s",
                        rowsDeleted,
                        TABLE_NAME);
            }
        }
    }

    /**
     * Marks the row with the given 'logId' as synced.
     */
    public void markSynced(long logId) {
        synchronized (dbLock) {
            // Check and update run under one dbLock hold, so the row cannot be trimmed in between.
            if (exists(logId)) {
                final ContentValues values = new ContentValues();
                values.put("synced", 1);
                final SQLiteDatabase db = getWritableDatabase();
                // logId is a long formatted into the clause, so no quoting is needed.
                SQLiteInstrumentation.update(db,
                        TABLE_NAME,
                        values,
                        String.format(Locale.US, "id = %1$d", logId),
                        null);
            } else {
                Log.w(TAG, String.format(Locale.US,
                        "setMessageAsSynced() failed to find message %1$d",
                        logId));
            }
        }
    }

    /**
     * Removes the oldest entries in the database to stay within the maximum limit.
     */
    public void trimOldest() {
        synchronized (dbLock) {
            final long count = count4();
            // Runs from MAX_MESSAGES rows up; with exactly 10000 rows, position 10000 does not
            // exist and oldestLogId stays null.
            if (count >= MAX_MESSAGES) {
                Cursor cursor = null;
                Long oldestLogId = null;
                try {
                    // find the newest id beyond the limit
                    final SQLiteDatabase db = getReadableDatabase();
                    cursor = SQLiteInstrumentation.query(db,
                            TABLE_NAME,
                            new String[]{"id"},
                            null,
                            null,
                            null,
                            null,
                            "id DESC");
                    // Sorted newest first, position 10000 is the first row past the newest 10000;
                    // for ids 1..10001 that is id 1.
                    if (cursor.moveToPosition(MAX_MESSAGES)) {
                        oldestLogId = cursor.getLong(0);
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                    }
                }
                // remove some messages
                final SQLiteDatabase writableDb = getWritableDatabase();
                // Removes that row and every older id, leaving the newest MAX_MESSAGES rows.
                final int rowsDeleted = SQLiteInstrumentation.delete(writableDb,
                        TABLE_NAME,
                        String.format(Locale.US, "id <= %1$d", oldestLogId),
                        null);
                if (rowsDeleted > 0) {
                    String.format(Locale.US,
                            "trimLruEntries() %1$d LRU rows deleted form %2$s",
                            rowsDeleted,
                            TABLE_NAME);
                }
            }
        }
    }

    /*
     * init
     */
    public DbMessagePersistence(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        // Keeps the application context rather than the caller's, so no shorter-lived context is
        // held.
        this.appContext = context.getApplicationContext();
    }

    /*
     * Implementation of SQLiteOpenHelper life cycle
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (dbLock) {
            SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change drops the table, so stored unsynced logs are lost on upgrade.
        synchronized (dbLock) {
            SQLiteInstrumentation.execSQL(db,
                    String.format(Locale.US, "DROP TABLE IF EXISTS %1$s", TABLE_NAME));
            SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
        }
    }
}
