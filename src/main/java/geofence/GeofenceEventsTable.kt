/*
 * Persists geofence events in SQLite. insertEvent binds one event into a row inside a transaction.
 * queryEvents reads back only the newest row for a geofence, optionally narrowed to a venue,
 * through EVENT_MAPPER, and the delete methods remove rows by id, by orphaned id or all at once.
 * Rows have no primary key, so repeated events for one geofence accumulate and readers depend on
 * timestamp ordering. getMigrations drops and recreates the table when an older column layout is
 * detected and flags the pilgrim state for a reset, and deleteOrphanedEvents ties this table to
 * GeofencesTable through its id column.
 */
package geofence

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType
import storage.CursorMapper
import storage.DatabaseHelper
import storage.DbUtils
import storage.DbUtils.bindNullableString
import storage.DbUtils.getDouble
import storage.DbUtils.getFloat
import storage.DbUtils.getLong
import storage.DbUtils.getString
import storage.DbUtils.mapAll
import storage.Migration
import com.ixtaren.internal.data.db.tables.FsqTable
import com.ixtaren.internal.pilgrim.PilgrimStateStore
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation
import tracking.GeofenceEventDB

@Instrumented
internal class GeofenceEventsTable(database: DatabaseHelper) : FsqTable(database) {

    companion object {
        const val TABLE_NAME = "geofence_events"

        /**
         * Equals the highest version among the migrations below (50), and
         * getLastSchemaChangedVersion reports it.
         */
        const val DB_VERSION = 50

        private const val COLUMN_ID = "id"
        private const val COLUMN_VENUE_ID = "venueid"
        private const val COLUMN_EVENT_TYPE = "event_type"
        private const val COLUMN_TIMESTAMP = "timestamp"
        private const val COLUMN_LAT = "lat"
        private const val COLUMN_LNG = "lng"
        private const val COLUMN_HACC = "hacc"
        private const val COLUMN_TYPE = "type"
        private const val COLUMN_NAME = "name"


        /**
         * Projection for queryEvents; EVENT_MAPPER reads columns by name, so this order does not
         * have to match the bind indices.
         */
        private val COLUMNS = arrayOf(
            COLUMN_ID,
            COLUMN_VENUE_ID,
            COLUMN_EVENT_TYPE,
            COLUMN_TIMESTAMP,
            COLUMN_LAT,
            COLUMN_LNG,
            COLUMN_HACC,
            COLUMN_TYPE,
            COLUMN_NAME
        )

        /**
         * Placeholder order here fixes the BIND_* indices below, so adding a column means updating
         * both together.
         */
        private val INSERT_SQL = "INSERT INTO $TABLE_NAME(" +
                "$COLUMN_ID, $COLUMN_VENUE_ID, $COLUMN_EVENT_TYPE, $COLUMN_TIMESTAMP, $COLUMN_LAT, $COLUMN_LNG, $COLUMN_HACC, $COLUMN_TYPE, $COLUMN_NAME" +
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"

        private const val BIND_ID = 1
        private const val BIND_VENUE_ID = 2
        private const val BIND_EVENT_TYPE = 3
        private const val BIND_TIMESTAMP = 4
        private const val BIND_LAT = 5
        private const val BIND_LNG = 6
        private const val BIND_HACC = 7
        private const val BIND_TYPE = 8
        private const val BIND_NAME = 9


        /**
         * Rebuilds a GeofenceEventDB from one row; the type text is parsed with valueOf and the
         * event type with fromString, so a null or unknown value throws rather than producing a
         * partial event.
         */
        private val EVENT_MAPPER = object : CursorMapper<GeofenceEventDB> {
            override fun map(cursor: Cursor): GeofenceEventDB {
                val geofenceId = cursor.getString(COLUMN_ID)
                val venueId = cursor.getString(COLUMN_VENUE_ID)
                val eventTypeDb = cursor.getString(COLUMN_EVENT_TYPE)
                val eventTime = cursor.getLong(COLUMN_TIMESTAMP)
                val lat = cursor.getDouble(COLUMN_LAT)
                val lng = cursor.getDouble(COLUMN_LNG)
                val hacc = cursor.getFloat(COLUMN_HACC)
                val geofenceTypeDb = cursor.getString(COLUMN_TYPE)
                val name = cursor.getString(COLUMN_NAME)

                // Valid only for text stored as an enum constant name, which is why insertEvent
                // must write the type in that form.
                val geofenceType = GeofenceType.valueOf(geofenceTypeDb!!)
                // The three location columns are folded back into one FoursquareLocation, with
                // hacc becoming its accuracy.
                return GeofenceEventDB(
                    id = geofenceId,
                    name = name,
                    venueId = venueId,
                    geofenceEventType = GeofenceEventType.fromString(eventTypeDb!!),
                    type = geofenceType,
                    timestamp = eventTime,
                    foursquareLocation = FoursquareLocation(lat, lng).accuracy(hacc)
                )
            }
        }
    }

    private val schemaVersion = DB_VERSION
    private val tableName = TABLE_NAME
    /**
     * Only id and type are NOT NULL and there is no key, so duplicate rows for the same geofence
     * are allowed.
     */
    private val createTableSql =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME($COLUMN_ID TEXT NOT NULL, $COLUMN_VENUE_ID TEXT, $COLUMN_EVENT_TYPE TEXT, $COLUMN_TIMESTAMP INTEGER, $COLUMN_LAT REAL, $COLUMN_LNG REAL, $COLUMN_HACC REAL, $COLUMN_TYPE TEXT NOT NULL ,$COLUMN_NAME TEXT);"

    /**
     * Returns at most one event, the latest by timestamp, because both queries limit to "1" after
     * ordering descending; an empty list means no match. With venueId null, events for every venue
     * of that geofence compete for the newest slot.
     */
    @SuppressLint("Recycle")
    fun queryEvents(geofenceId: String, venueId: String?): List<GeofenceEventDB> {
        val cursor = if (venueId == null) {
            readableDatabase.query(
                TABLE_NAME,
                COLUMNS,
                "$COLUMN_ID = ?",
                arrayOf(geofenceId),
                null,
                null,
                "$COLUMN_TIMESTAMP DESC",
                "1"
            )
        } else {
            readableDatabase.query(
                TABLE_NAME,
                COLUMNS,
                "$COLUMN_ID = ? AND $COLUMN_VENUE_ID = ?",
                arrayOf(geofenceId, venueId),
                null,
                null,
                "$COLUMN_TIMESTAMP DESC",
                "1"
            )
        }
        // Turns each cursor row into an event through EVENT_MAPPER.
        return cursor.mapAll(EVENT_MAPPER)
    }

    /**
     * Writes one event into the given database inside its own transaction. Any exception,
     * including a null event type, location or type hitting !!, is logged and swallowed, so
     * callers get no signal that the row was skipped.
     */
    fun insertEvent(db: SQLiteDatabase, event: GeofenceEventDB) {
        try {
            db.beginTransaction()
            val insert = db.compileStatement(INSERT_SQL)

            insert.bindNullableString(BIND_ID, event.id)
            insert.bindNullableString(BIND_VENUE_ID, event.venueId)
            // Stored with toString and read back with GeofenceEventType.fromString, so the two
            // must stay in agreement.
            insert.bindNullableString(BIND_EVENT_TYPE, event.geofenceEventType!!.toString())
            insert.bindLong(BIND_TIMESTAMP, event.timestamp)
            with(event.foursquareLocation!!) {
                insert.bindDouble(BIND_LAT, lat)
                insert.bindDouble(BIND_LNG, lng)
                insert.bindDouble(BIND_HACC, accuracy.toDouble())
            }
            insert.bindNullableString(BIND_TYPE, event.type!!.toString())
            insert.bindNullableString(BIND_NAME, event.name)
            insert.execute()
            // Marking success only after execute means the finally block commits the row; on any
            // earlier failure endTransaction rolls it back.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FsLog.e("Geofences Events Table", "Failed to add geofence event")
        } finally {
            db.endTransaction()
        }
    }


    /**
     * Convenience path that writes to this table's own database.
     */
    fun addEvent(event: GeofenceEventDB) {
        insertEvent(database, event)
    }


    /**
     * Deletes events for a geofence. A null venueId deletes them for every venue, otherwise only
     * for that venue. Failures are logged through MovementSdk, not thrown.
     */
    fun deleteEvents(geofenceId: String, venueId: String?) {
        try {
            var statement = "$COLUMN_ID = ?"
            val args = mutableListOf<Any>(geofenceId)
            // Example: venueId "v1" gives "id = ? AND venueid = ?" with args [geofenceId, "v1"];
            // null leaves only the id condition.
            if (venueId != null) {
                statement += " AND $COLUMN_VENUE_ID = ?"
                args.add(venueId)
            }
            database.execSQL("DELETE FROM $TABLE_NAME WHERE $statement", args.toTypedArray())
        } catch (e: Exception) {
            MovementSdk
                .get()
                .log(LogLevel.ERROR, "Error removing old geofence events", e)
        }
    }

    /**
     * Removes every row with no error handling, so a failure propagates to the caller.
     */
    fun clearEvents() {
        database.delete(TABLE_NAME, null, null)
    }

    override fun getCreateTableSQL(): String {
        return createTableSql
    }

    override fun getLastSchemaChangedVersion(): Int {
        return schemaVersion
    }

    override fun getMigrations(): MutableList<Migration> {
        // Version 46 migration: removes the geofencev2_events table unconditionally, then rebuilds
        // this table only when it lacks the id column.
        val idColumnMigration = object : Migration {
            override fun migrate(db: SQLiteDatabase) {
                // drop geofencev2  table
                if (db !is SQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS geofencev2_events")
                } else {
                    SQLiteInstrumentation.execSQL(
                        db,
                        "DROP TABLE IF EXISTS geofencev2_events"
                    );
                }

                // recreate the table only if it does not have the id column
                val hasIdColumn = DbUtils.hasColumn(db, TABLE_NAME, COLUMN_ID)
                // Recreating discards all stored events, so the pilgrim session is cleared and a
                // reset is requested when a state store exists.
                if (!hasIdColumn) {
                    if (db !is SQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                    } else {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS $tableName");
                    }
                    createTable(db)
                    val pilgrimStateStore = PilgrimStateStore.getInstance()
                    if (pilgrimStateStore != null) {
                        pilgrimStateStore.setSessionId(null)
                        pilgrimStateStore.setNeedsReset(true)
                    }
                }
            }

            override fun version(): Int {
                return 46
            }
        }

        // Version 50 migration: rebuilds the table when DbUtils.hasLegacyColumn reports the id
        // column in its legacy form, again wiping events and requesting a pilgrim reset.
        val legacyIdMigration = object : Migration {
            override fun migrate(db: SQLiteDatabase) {
                // recreate the table if it still has the legacy id column
                val hasIdColumn = DbUtils.hasLegacyColumn(db, TABLE_NAME, COLUMN_ID)
                if (hasIdColumn) {
                    if (db !is SQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                    } else {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS $tableName");
                    }
                    createTable(db)
                    val pilgrimStateStore = PilgrimStateStore.getInstance()
                    if (pilgrimStateStore != null) {
                        pilgrimStateStore.setSessionId(null)
                        pilgrimStateStore.setNeedsReset(true)
                    }
                }
            }

            override fun version(): Int {
                return 50
            }
        }

        // Listed in ascending version order, 46 then 50.
        return mutableListOf(idColumnMigration, legacyIdMigration)
    }

    override fun getTableName(): String {
        return tableName
    }

    /**
     * Deletes every event whose id no longer appears in GeofencesTable's id column. For example,
     * after all geofences are removed, every event goes. Errors are logged rather than thrown.
     */
    fun deleteOrphanedEvents() {
        try {
            val db = database
            if (db !is SQLiteDatabase) {
                db.execSQL("DELETE FROM $TABLE_NAME WHERE $COLUMN_ID  NOT IN (SELECT ${GeofencesTable.COLUMN_ID} FROM ${GeofencesTable.TABLE_NAME} )")
            } else {
                SQLiteInstrumentation.execSQL(db,
                    "DELETE FROM $TABLE_NAME WHERE $COLUMN_ID  NOT IN (SELECT ${GeofencesTable.COLUMN_ID} FROM ${GeofencesTable.TABLE_NAME} )"
                );
            }
        } catch (e: Exception) {
            MovementSdk
                .get()
                .log(LogLevel.ERROR, "Error removing invalid geofence events", e)
        }
    }
}
