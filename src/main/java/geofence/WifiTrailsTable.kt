/*
 * Stores timestamped batches of wifi scan results in a SQLite table, with each batch's list
 * serialized to JSON text in one row. insertScan writes rows inside a transaction. The shared row
 * mapper turns each row back into a WifiScanBatch, and deleteAll or deleteOlderThan prune rows.
 * getRecent returns the newest batches, while getScansNear flattens every batch from the two
 * minutes up to a location timestamp into one list. Read failures and failures in deleteOlderThan
 * are logged and turned into empty or null results; deleteAll lets its errors propagate.
 */
package geofence

import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.tables.FsqTable
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import storage.DbUtils as CursorHelper
import storage.DatabaseHelper as Database
import storage.Migration
import storage.CursorMapper as RowMapper
import tracking.WifiScanBatch
import tracking.WifiScanResult
import java.util.concurrent.TimeUnit

@Instrumented
internal class WifiTrailsTable(database: Database) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME
    override fun getLastSchemaChangedVersion() = SCHEMA_VERSION
    override fun getMigrations(): List<Migration> = emptyList()

    override fun getCreateTableSQL(): String {
        return CREATE_TABLE
    }

    companion object {
        private const val TAG = "WifiTrailsTable"

        private const val TABLE_NAME = "wifi_trails"
        private const val SCHEMA_VERSION = 44

        private const val TIMESTAMP_COLUMN = "timestamp"
        private const val WIFI_COLUMN = "wifi"

        private val COLUMNS = arrayOf(TIMESTAMP_COLUMN, WIFI_COLUMN)


        private const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME ($TIMESTAMP_COLUMN INTEGER, $WIFI_COLUMN TEXT);"
        private const val INSERT_SQL =
            "INSERT INTO $TABLE_NAME ($TIMESTAMP_COLUMN ,$WIFI_COLUMN) VALUES (?, ?)"

        private val ROW_MAPPER = RowMapper { cursor ->
            val timestamp = CursorHelper.getLong(cursor, TIMESTAMP_COLUMN)
            // The !! throws if the wifi column is null. Only malformed JSON falls back to an empty
            // list, and the row's timestamp is still kept.
            val rawWifiString = CursorHelper.getString(cursor, WIFI_COLUMN)!!
            val wifiScans: List<WifiScanResult> = try {
                // The anonymous TypeToken subclass keeps the List<WifiScanResult> element type at
                // runtime for deserialization.
                Fson.fromJson(rawWifiString, object : TypeToken<List<WifiScanResult>>() {})
            } catch (exception: JsonParseException) {
                emptyList()
            }
            WifiScanBatch(timestamp, wifiScans)
        }
    }

    /**
     * Gets the most recent wifi scan entries, newest first.
     *
     * @return at most [limit] entries, or an empty list on error
     */
    fun getRecent(limit: Int) = try {
        val db = readableDatabase
        // Descending timestamp order with the limit passed as the SQL LIMIT returns the newest
        // rows first, so limit 5 keeps the five latest batches.
        CursorHelper.readAll(
            db.query(TABLE_NAME, COLUMNS, null, null, null, null, "$TIMESTAMP_COLUMN DESC", limit.toString()),
            ROW_MAPPER
        )
    } catch (e: Exception) {
        FsLog.e(TAG, e)
        emptyList()
    }

    fun deleteAll() {
        database.delete(TABLE_NAME, null, null)
    }

    fun deleteOlderThan(before: Long) {
        try {
            // The strict less-than keeps rows stamped exactly at before.
            database.delete(TABLE_NAME, "$TIMESTAMP_COLUMN < ?", arrayOf(before.toString()))
        } catch (e: Exception) {
            FsLog.e(TAG, "Error clearing old wifi scans", e)
        }
    }

    fun insertScan(timestamp: Long, wifiScan: List<WifiScanResult>) {
        val db = database
        try {
            // The finally block always ends the transaction, which commits only if
            // setTransactionSuccessful was reached after the insert.
            db.beginTransaction()

            db.compileStatement(INSERT_SQL).use { stmt ->
                stmt.bindLong(1, timestamp)
                CursorHelper.bindString(stmt, 2, Fson.toJson(wifiScan, object : TypeToken<List<WifiScanResult>>() {}))
                stmt.execute()
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            MovementSdk.get().log(LogLevel.ERROR, "Issue adding wifi scan to trails", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Retrieves all the wifi trails near the accompanied location timestamp that was acquired.
     *
     * @param locationTimestamp the location timestamp
     * @return a list of WifiScanResult, or null if there are none
     */
    @androidx.annotation.WorkerThread
    fun getScansNear(locationTimestamp: Long): List<WifiScanResult>? {
        // The window is inclusive at both ends: for locationTimestamp 600000 it covers 480000
        // through 600000 ms.
        val rangeStart = (locationTimestamp - TimeUnit.MINUTES.toMillis(2)).toString()
        val rangeEnd = locationTimestamp.toString()
        try {
            val batches = CursorHelper.readAll(
                readableDatabase.query(
                    TABLE_NAME,
                    COLUMNS,
                    "$TIMESTAMP_COLUMN >= ? AND $TIMESTAMP_COLUMN <= ?",
                    arrayOf(rangeStart, rangeEnd),
                    null,
                    null,
                    "$TIMESTAMP_COLUMN ASC",
                    null
                ),
                ROW_MAPPER
            )

            // Concatenates results from all batches in ascending time order. An empty result
            // becomes null, so callers get null both when there are no scans and when the query
            // fails.
            return batches.map { it.wifi }.flatten().takeUnless { it.isEmpty() }
        } catch (e: Exception) {
            FsLog.e(TAG, e)
        }
        return null
    }
}
