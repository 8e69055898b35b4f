/*
 * Stores message history records in a single SQLite table and answers whether a matching record
 * was saved within a recent time window. initialize() creates the process-wide instance once, and
 * getInstance() throws until it has run. Every query and write here, and the schema callbacks, run
 * inside synchronized(dbLock). countRows() does not lock and relies on its caller holding the
 * lock. saveRecord() inserts a row and then calls trimLruEntries2() so only the newest MAX_RECORDS
 * rows by id remain, while purgeOldRecords2() removes rows by age.
 */
package com.melmetro.app.campaigns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.util.Locale;

@Instrumented
public class DbMessagePersistence extends SQLiteOpenHelper {

    /**
     * Volatile so the unsynchronized null checks in initialize() and getInstance() see a fully
     * published instance.
     */
    public static volatile DbMessagePersistence instance;

    public static final Object INSTANCE_LOCK = new Object();
    /**
     * Serializes database work on this instance; every method that touches the database takes it,
     * except countRows().
     */
    public volatile Object dbLock = new Object();

    public static final String DB_NAME = "BLE_CAMPAIGN_MESSAGE_HISTORY";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "message_history";

    /**
     * Row cap enforced by trimLruEntries2() after each successful save.
     */
    public static final int MAX_RECORDS = 200;

    /**
     * AUTOINCREMENT makes ids grow with insertion order and never be reused, which lets
     * trimLruEntries2() treat the highest ids as the newest rows. department_id is the only data
     * column that may hold NULL.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "timestamp INTEGER NOT NULL, " +
                    "message_type INTEGER NOT NULL, " +
                    "campaign_type INTEGER NOT NULL, " +
                    "campaign_id TEXT NOT NULL, " +
                    "chain_id TEXT NOT NULL, " +
                    "location_id TEXT NOT NULL, " +
                    "department_id TEXT" +
                    ");";

    public final Context appContext;

    /**
     * Passes no cursor factory and uses DB_VERSION; initialize() supplies DB_NAME, and a null
     * context fails at getApplicationContext().
     */
    public DbMessagePersistence(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        appContext = context.getApplicationContext();
    }

    public static DbMessagePersistence getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MessagingPersistence.initialize() must be called before DbMessagePersistence.getInstance()");
        }
        return instance;
    }

    /**
     * Double-checked locking: the second null check inside INSTANCE_LOCK stops two racing threads
     * from each creating a helper. Later calls keep the first instance and ignore their context,
     * though a null context is rejected on every call.
     */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new DbMessagePersistence(context, DB_NAME);
                }
            }
        }
    }

    public long getCount() {
        synchronized (dbLock) {
            return countRows();
        }
    }

    public final long countRows() {
        // Must be call from within dbLock

        SQLiteStatement statement = getReadableDatabase().compileStatement(String.format(Locale.US, "SELECT count(*) FROM %1$s", TABLE_NAME));
        // simpleQueryForLong returns the single count value. The statement is closed in finally,
        // and a close failure is logged rather than thrown, so it cannot replace the result.
        try {
            return statement.simpleQueryForLong();
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
                LoggerManager.getInstance().getHelper().error(Area.STORAGE.getValue(), e, "SQLiteStatement.close() failed");
            }
        }
    }

    /**
     * Queries only the id column with the caller's where clause and arguments and reports whether
     * the cursor has a first row, so any number of matches yields true and none yields false.
     * Query exceptions propagate; the cursor is closed in finally with close errors ignored.
     */
    public final boolean exists(final String whereClause, final String[] whereArgs) {
        boolean result = false;

        synchronized (dbLock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();

                String[] columns = {"id"};
                cursor = SQLiteInstrumentation.query(db, TABLE_NAME, columns, whereClause, whereArgs, null, null, null);


                result = cursor.moveToFirst();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks for a row with campaign_type 2 and the given message type, campaign and chain, saved
     * strictly after now minus timeFrameMilliseconds. With now = 1,000,000 and a frame of 60,000
     * the cutoff is 940,000, so a row stamped 940,000 does not count but 940,001 does.
     */
    public boolean hasRecentMessage(MessageHistoryRecord.MessageType messageType, final String campaignId,
                                    final String chainId, final String departmentId, final long timeFrameMilliseconds) {

        String sql;
        String[] selectionArgs;
        long cutoffTimestampMilliseconds = System.currentTimeMillis() - timeFrameMilliseconds;

        // A null or empty departmentId drops the department filter, so a matching row from any
        // department, or with a NULL department, counts.
        if (TextUtils.isEmpty(departmentId)) {
            sql = "campaign_type = ? AND message_type = ? AND campaign_id = ? AND chain_id = ? AND timestamp > ?";
            selectionArgs = new String[]{Integer.toString(2), Integer.toString(messageType.getValue()), campaignId, chainId, Long.toString(cutoffTimestampMilliseconds)};
        } else {
            sql = "campaign_type = ? AND message_type = ? AND campaign_id = ? AND chain_id = ? AND department_id = ? AND timestamp > ?";
            selectionArgs = new String[]{Integer.toString(2), Integer.toString(messageType.getValue()), campaignId, chainId, departmentId, Long.toString(cutoffTimestampMilliseconds)};
        }
        return exists(sql, selectionArgs);
    }

    /**
     * Same window test as hasRecentMessage(), but for campaign_type 1 and only chain and, if
     * non-empty, department; campaign id and message type are not compared.
     */
    public boolean hasRecentChainMessage(final String chainId, final String departmentId, final long timeFrameMilliseconds) {
        String sql;
        String[] selectionArgs;
        long cutoffTimestampMilliseconds = System.currentTimeMillis() - timeFrameMilliseconds;

        if (TextUtils.isEmpty(departmentId)) {
            sql = "campaign_type = ? AND chain_id = ? AND timestamp > ?";
            selectionArgs = new String[]{Integer.toString(1), chainId, Long.toString(cutoffTimestampMilliseconds)};
        } else {
            sql = "campaign_type = ? AND chain_id = ? AND department_id = ? AND timestamp > ?";
            selectionArgs = new String[]{Integer.toString(1), chainId, departmentId, Long.toString(cutoffTimestampMilliseconds)};
        }
        return exists(sql, selectionArgs);
    }

    /**
     * Null input throws. The ContentValues are built outside the lock, while getWritableDatabase()
     * and the insert run inside it. An SQLiteException is logged and turns into a false result.
     */
    public boolean saveRecord(MessageHistoryRecord messageRecord) {
        if (messageRecord == null) {
            throw new IllegalArgumentException("'messageRecord' cannot be null");
        }

        boolean success = false;

        try {
            ContentValues values = new ContentValues();
            values.put("timestamp", Long.valueOf(messageRecord.getTimestampMilliseconds()));
            values.put("message_type", messageRecord.getMessageType().getValue());
            values.put("campaign_type", messageRecord.getCampaignType());
            values.put("campaign_id", messageRecord.getCampaignId());
            values.put("chain_id", messageRecord.getChainId());
            values.put("location_id", messageRecord.getLocationId());
            values.put("department_id", messageRecord.getDepartmentId());

            synchronized (dbLock) {

                LoggerManager.getInstance().getHelper().debug(Area.STORAGE.getValue(), "Adding MessageHistoryRecord to persistence");

                SQLiteDatabase database = this.getWritableDatabase();
                long newID = SQLiteInstrumentation.insert(database, TABLE_NAME, null, values);
                // A returned id of -1 marks a failed insert.
                success = newID != -1;

            }
        } catch (SQLiteException e) {
            LoggerManager.getInstance().getHelper().error(Area.STORAGE.getValue(), e, "observe() failed");
        }

        // Trimming runs only after a successful insert and after the lock is released.
        // trimLruEntries2() takes dbLock again, so another thread's write may run in between.
        if (success) {
            trimLruEntries2();
        }

        return success;
    }

    /**
     * Deletes rows stamped strictly before the cutoff, with the number written directly into the
     * where clause, and logs only when at least one row was removed. Database exceptions are not
     * caught here.
     */
    public void purgeOldRecords2(final long cutoffTimestampMilliseconds) {
        int rowsDeleted = 0;

        synchronized (dbLock) {

            SQLiteDatabase database = this.getWritableDatabase();
            rowsDeleted = SQLiteInstrumentation.delete(database, TABLE_NAME, "timestamp < " + cutoffTimestampMilliseconds, null);

        }

        if (rowsDeleted > 0) {
            LoggerManager.getInstance().getHelper().info(Area.STORAGE.getValue(), String.format(Locale.US, "purgeOldRecords() %1$d rows deleted from %2$s", rowsDeleted, TABLE_NAME));
        }
    }

    /**
     * When the table holds at least MAX_RECORDS rows, orders ids newest first, reads the id at
     * position MAX_RECORDS and deletes that row and every older one. With 201 rows after an
     * insert, position 200 is the oldest row, and deleting id <= it leaves 200.
     */
    public final void trimLruEntries2() {
        int rowsDeleted = 0;

        synchronized (dbLock) {
            long count = countRows();

            if (count >= MAX_RECORDS) {
                Long cutoffId = null;

                Cursor cursor = null;

                try {
                    // Get the ID of the first record past the newest MAX_RECORDS records
                    SQLiteDatabase readableDb = this.getReadableDatabase();
                    String[] columns = {"id"};
                    cursor = SQLiteInstrumentation.query(readableDb, TABLE_NAME, columns, null, null, null, null, "id DESC");
                    // Positions run from 0 to count-1, so with exactly MAX_RECORDS rows this move
                    // fails and cutoffId stays null.
                    if (cursor.moveToPosition(MAX_RECORDS)) {
                        long dbId = cursor.getLong(0);
                        cutoffId = Long.valueOf(dbId);
                    }
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }

                SQLiteDatabase database = this.getWritableDatabase();
                // A null cutoffId formats as 'id <= null'. A comparison with NULL is never true in
                // SQLite, so nothing is deleted.
                rowsDeleted = SQLiteInstrumentation.delete(database, TABLE_NAME, String.format(Locale.US, "id <= %1$d", cutoffId), null);
            }
        }

        if (rowsDeleted > 0) {
            LoggerManager.getInstance().getHelper().debug(Area.STORAGE.getValue(), String.format(Locale.US, "trimLruEntries() %1$d LRU rows deleted form %2$s", rowsDeleted, TABLE_NAME));
        }
    }

    /*
     * Create the SQLite table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this while opening the database, which here happens inside
        // methods already holding dbLock; the reentrant monitor lets the same thread enter again.
        synchronized (dbLock) {

            SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
        }
    }

    /*
     * Drop and re-Create the SQLite table
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

        // Runs when DB_VERSION exceeds the stored version. Every history row is lost because the
        // table is dropped before it is recreated.
        synchronized (dbLock) {
            String sqlCommand = String.format(Locale.US, "DROP TABLE IF EXISTS %1$s", TABLE_NAME);
            SQLiteInstrumentation.execSQL(db, sqlCommand);

            SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
        }
    }
}
