package com.melmetro.app.campaigns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.util.Locale;

/**
 * Encapsulates the database interactions
 */
class MessagingPersistence extends SQLiteOpenHelper {

    // -------------------------------------------------------------------------------------------------
    // Private data
    // -------------------------------------------------------------------------------------------------

    private final Context context;

    // Database engine data (implements the Singleton pattern)
    private static volatile MessagingPersistence Instance = null;
    /**
     * Guards only the creation of the singleton.
     */
    private static final Object InstanceLock = new Object();
    /**
     * Serializes all reads and writes made through this helper, including onCreate and onUpgrade.
     */
    private volatile Object databaseAccessLock = new Object();

    // -------------------------------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------------------------------

    static final int LRU_CAP = 200;
    private static final String DATABASE_NAME = "BLE_CAMPAIGN_MESSAGE_HISTORY";
    /**
     * Raising this runs onUpgrade, which drops the table and loses all message history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE_NAME = "message_history";
    private static final String DATABASE_CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "timestamp INTEGER NOT NULL, " +
            "message_type INTEGER NOT NULL, " +         // Overlay or Notification
            "campaign_type INTEGER NOT NULL, " +        // BLE or Walk-In
            "campaign_id TEXT NOT NULL, " +
            "chain_id TEXT NOT NULL, " +
            "location_id TEXT NOT NULL, " +
            "department_id TEXT" +
            ");";

    // -------------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------------

    private MessagingPersistence(Context context, String databaseName) {
        // A null cursor factory means the default cursors are used.
        super(context, databaseName, null, DATABASE_VERSION);

        // Assign the context reference
        this.context = context.getApplicationContext();
    }

    // -------------------------------------------------------------------------------------------------
    // Database engine initialization (singleton pattern)
    // -------------------------------------------------------------------------------------------------

    static void initialize(Context context) {

        // Validate the args
        if(context == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }

        // Initialize the singleton
        if(Instance == null) {
            // Double-checked locking; Instance is volatile, so other threads see the fully built
            // object. Later calls with another context are ignored.
            synchronized(MessagingPersistence.InstanceLock) {
                if(Instance == null) {
                    Instance = new MessagingPersistence(context, MessagingPersistence.DATABASE_NAME);
                }
            }
        }
    }

    static MessagingPersistence getInstance() {

        // Validate the state
        if(Instance == null) {
            // initialize() must run first; MessagingManager's constructor does this.
            throw new IllegalStateException("MessagingPersistence.initialize() must be called before DbMessagePersistence.getInstance()");
        }

        // Return the object reference
        return Instance;
    }

    // -------------------------------------------------------------------------------------------------
    // SQLiteOpenHelper overrides
    // -------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized(this.databaseAccessLock) {

            // Create the database table
            db.execSQL(MessagingPersistence.DATABASE_CREATE_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: every upgrade discards existing rows and recreates the schema.
        synchronized(this.databaseAccessLock) {

            // Drop the existing database table
            db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %1$s", DATABASE_TABLE_NAME));

            // Create a new database table
            db.execSQL(MessagingPersistence.DATABASE_CREATE_TABLE);
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Operations
    // -------------------------------------------------------------------------------------------------

    boolean observe(MessageHistoryRecord messageRecord) {

        // Validate the args
        if(messageRecord == null) {
            throw new IllegalArgumentException("'messageRecord' cannot be null");
        }

        // Set the initial value
        boolean wasInserted = false;

        try {

            // Serialize the message record into content value
            ContentValues contentValues = new ContentValues();
            contentValues.put("timestamp", messageRecord.getTimestampMilliseconds());
            contentValues.put("message_type", Integer.valueOf(messageRecord.getMessageType().getValue()));
            contentValues.put("campaign_type", messageRecord.getCampaignType());
            contentValues.put("campaign_id", messageRecord.getCampaignId());
            contentValues.put("chain_id", messageRecord.getChainId());
            contentValues.put("location_id", messageRecord.getLocationId());
            contentValues.put("department_id", messageRecord.getDepartmentId());

            // The values are built outside the lock; only the log line and the insert are
            // serialized.
            synchronized(this.databaseAccessLock) {

                // Log the event
                Logger.getInstance().d(Area.STORAGE.getValue(), "Adding MessageHistoryRecord to persistence");

                // Insert the record
                long rowId = getWritableDatabase().insert(DATABASE_TABLE_NAME, null, contentValues);
                // insert() returns -1 on failure instead of throwing, so the row is counted only
                // on a real id.
                if(rowId != (-1)) {
                    wasInserted = true;
                }
            }
        }
        catch(SQLiteException e) {
            Logger.getInstance().e(Area.STORAGE.getValue(), e, "observe() failed");
        }

        if(wasInserted) {
            // Trimming runs only after a successful insert and takes the lock again itself.
            // Another insert can land between the two steps.
            trimLruEntries();
        }

        return wasInserted;
    }

    boolean hasObservedWalkinMessage(String chainId, String departmentId, long thresholdMilliseconds) {

        // Inputs
        long referenceTime = System.currentTimeMillis() - thresholdMilliseconds;

        // Create the query based on if department id was provided (walk-in campaign type is 1)
        String whereClause;
        String[] whereParameters;
        // With no department, any department of the chain matches, so one walk-in anywhere in the
        // chain blocks another.
        if(TextUtils.isEmpty(departmentId)) {
            whereClause =
                "campaign_type = ? AND " +
                "chain_id = ? AND " +
                "timestamp > ?";
            whereParameters = new String[]{
                Integer.toString(1),
                chainId, Long.toString(referenceTime)
            };
        }
        else {
            whereClause =
                "campaign_type = ? AND " +
                "chain_id = ? AND " +
                "department_id = ? AND " +
                "timestamp > ?";
            whereParameters = new String[]{
                Integer.toString(1),
                chainId, departmentId, Long.toString(referenceTime)
            };
        }

        // Perform the query
        boolean result = hasAtLeastOneRecord(whereClause, whereParameters);

        return result;
    }

    boolean hasObservedMessage(MessageHistoryRecord.MessageType messageType, String campaignId, String chainId, String departmentId, long thresholdMilliseconds) {

        // Inputs
        long referenceTime = System.currentTimeMillis() - thresholdMilliseconds;

        // Create the query based on if department id was provided (BLE campaign type is 2)
        String whereClause;
        String[] whereParameters;
        if(TextUtils.isEmpty(departmentId)) {
            // Campaign type 2 restricts the match to BLE message records. Walk-in records (type 1)
            // never satisfy this check.
            whereClause =
                "campaign_type = ? AND " +
                "message_type = ? AND " +
                "campaign_id = ? AND " +
                "chain_id = ? AND " +
                "timestamp > ?";
            whereParameters = new String[]{
                Integer.toString(2),
                Integer.toString(messageType.getValue()),
                campaignId, chainId, Long.toString(referenceTime)
            };
        }
        else {
            whereClause =
                "campaign_type = ? AND " +
                "message_type = ? AND " +
                "campaign_id = ? AND " +
                "chain_id = ? AND " +
                "department_id = ? AND " +
                "timestamp > ?";
            whereParameters = new String[]{
                Integer.toString(2),
                Integer.toString(messageType.getValue()),
                campaignId, chainId, departmentId, Long.toString(referenceTime)
            };
        }

        // Perform the query
        boolean result = hasAtLeastOneRecord(whereClause, whereParameters);

        return result;
    }

    void purgeOldRecords(long timestampMilliseconds) {

        // Delete rows older than the given timestamp
        int rowsDeleted = 0;
        synchronized(this.databaseAccessLock) {
            // Strict less-than, so rows stamped exactly at the given time are kept.
            String whereClause = "timestamp < " + Long.toString(timestampMilliseconds);
            rowsDeleted = getWritableDatabase().delete(DATABASE_TABLE_NAME, whereClause, null);
        }

        // Log the results, if needed
        if(rowsDeleted > 0) {
            Logger.getInstance().e(Area.STORAGE.getValue(),
                    String.format(Locale.US, "purgeOldRecords() %1$d rows deleted from %2$s", Integer.valueOf(rowsDeleted), DATABASE_TABLE_NAME));
        }
    }

    long getRecordCount() {

        // Get the record count
        long recordCount = 0;
        synchronized(this.databaseAccessLock) {
            recordCount = getRecordCountInternal();
        }

        return recordCount;
    }

    // -------------------------------------------------------------------------------------------------
    // Internal processing
    // -------------------------------------------------------------------------------------------------

    private boolean hasAtLeastOneRecord(String whereClause, String[] whereParameters) {

        // Query the database to see if there is a single record that matches
        synchronized(this.databaseAccessLock) {

            // Query the database
            Cursor cursor = null;
            try {

                // Query the database record(s)
                String[] columns = new String[] { "id" };
                SQLiteDatabase db = getReadableDatabase();
                // Only the id column is fetched, because the caller only needs to know whether any
                // row exists.
                cursor = db.query(DATABASE_TABLE_NAME, columns, whereClause, whereParameters, null, null, null);

                // Result set - true if there is at least one row
                return cursor.moveToFirst();
            }
            finally {
                if(cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch(Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Keeps at most LRU_CAP rows, ordered by id, which grows with each insert. Example: with 205
     * rows sorted id DESC, position 200 is the 201st newest row; it and all lower ids are deleted,
     * leaving 200 rows.
     */
    private void trimLruEntries() {

        // Prune the least recently used entries (LRU)
        // NOTE: This code starts iterating at the beginning of the list - which is the NEWEST item
        int rowsDeleted;
        synchronized(this.databaseAccessLock) {

            // If less than CAP elements exist, don't bother checking
            if(getRecordCountInternal() < LRU_CAP) {
                return;
            }

            Long maxIdInTrimmedSet = null;
            Cursor cursor = null;
            try {

                // Get the highest id that would need to be deleted to maintain the LRU stack
                String[] selectColumn = { "id" };
                // Newest first, so the row at offset LRU_CAP is the first one beyond the cap.
                cursor = getReadableDatabase().query(DATABASE_TABLE_NAME, selectColumn, null, null, null, null, "id DESC");

                // Find the element that is at the CAP valued offset(+1 for zero-based indexing), if one exists
                if(cursor.moveToPosition(MessagingPersistence.LRU_CAP)) {
                    // Note: moveToPosition() is 0 based and LRU_CAP is a 1 based value
                    maxIdInTrimmedSet = cursor.getLong(0);
                }
            }
            finally {
                if(cursor != null) {
                    try {
                        cursor.close();
                    } catch(Exception e2) {
                    }
                }
            }

            // Delete that entry and all older ones
            rowsDeleted = getWritableDatabase().delete(DATABASE_TABLE_NAME, String.format(Locale.US, "id <= %1$d", maxIdInTrimmedSet), null);
        }

        // Log the results, if needed
        if(rowsDeleted > 0) {
            Logger.getInstance().d(Area.STORAGE.getValue(),
                    String.format(Locale.US, "trimLruEntries() %1$d LRU rows deleted form %2$s", Integer.valueOf(rowsDeleted), DATABASE_TABLE_NAME));
        }
    }

    private long getRecordCountInternal() {

        // Execute the SQL
        SQLiteDatabase db = getReadableDatabase();
        // Callers must hold databaseAccessLock; getRecordCount() and trimLruEntries() do.
        SQLiteStatement dbStatement = db.compileStatement(String.format(Locale.US, "SELECT count(*) FROM %1$s", DATABASE_TABLE_NAME));
        try {
            long count = dbStatement.simpleQueryForLong();
            return count;
        }
        finally {
            try {
                dbStatement.close();
            }
            catch(Exception e) {
                Logger.getInstance().e(Area.STORAGE.getValue(), e, "SQLiteStatement.close() failed"); //$NON-NLS-1$
            }
        }
    }
}
