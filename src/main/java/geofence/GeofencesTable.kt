/*
 * Persists Geofence objects in SQLite, one row each, with category ids, chain ids, boundary, venue
 * and properties stored as JSON text. bindGeofence writes that text through Fson, and
 * CURSOR_MAPPER parses it back. insertGeofencesInto writes a batch in one transaction through a
 * single compiled statement, and getAllGeofences maps every row back. The migrations drop and
 * recreate the table when an older column layout is found, discarding stored geofences and
 * resetting pilgrim state. TABLE_NAME and COLUMN_ID are public because GeofenceEventsTable matches
 * event ids against them when removing orphans.
 */
package geofence

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteStatement
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.CircularBoundary
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.internal.api.Fson
import storage.CursorMapper
import storage.DatabaseHelper
import storage.DbUtils
import storage.DbUtils.bindNullableString
import storage.DbUtils.getLong
import storage.DbUtils.getString
import storage.DbUtils.mapAll
import storage.Migration
import com.ixtaren.internal.data.db.tables.FsqTable
import com.ixtaren.internal.pilgrim.PilgrimStateStore
import com.ixtaren.internal.util.FsLog
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation

@Instrumented
internal class GeofencesTable(database: DatabaseHelper) : FsqTable(database) {

    companion object {
        /**
         * Equals the version of the last migration (55), and getLastSchemaChangedVersion reports
         * it.
         */
        const val DB_VERSION = 55

        const val TABLE_NAME = "geofences"

        const val COLUMN_ID = "id"
        private const val COLUMN_VENUE_ID = "venueid"
        private const val COLUMN_CATEGORY_IDS = "categoryids"
        private const val COLUMN_CHAIN_IDS = "chainids"
        private const val COLUMN_PARTNER_VENUE_ID = "partnervenueid"
        private const val COLUMN_GEOFENCE_AREA = "geofence_area"
        private const val COLUMN_DWELL = "dwell"
        private const val COLUMN_VENUE = "venue"
        private const val COLUMN_TYPE = "type"
        private const val COLUMN_NAME = "name"
        private const val COLUMN_PROPERTIES = "properties"

        /**
         * The mapper looks columns up by name, so the order here does not matter; getAllGeofences
         * even queries with a null projection.
         */
        private val COLUMNS = arrayOf(
            COLUMN_ID,
            COLUMN_VENUE_ID,
            COLUMN_CATEGORY_IDS,
            COLUMN_CHAIN_IDS,
            COLUMN_PARTNER_VENUE_ID,
            COLUMN_GEOFENCE_AREA,
            COLUMN_DWELL,
            COLUMN_VENUE,
            COLUMN_TYPE,
            COLUMN_NAME,
            COLUMN_PROPERTIES
        )

        /**
         * The eleven placeholders follow this column order, which the BIND_* indices below must
         * mirror.
         */
        private val INSERT_SQL = "INSERT INTO $TABLE_NAME (" +
                "$COLUMN_ID, $COLUMN_VENUE_ID, $COLUMN_CATEGORY_IDS, $COLUMN_CHAIN_IDS, $COLUMN_PARTNER_VENUE_ID, $COLUMN_GEOFENCE_AREA, $COLUMN_DWELL, $COLUMN_VENUE, $COLUMN_TYPE, $COLUMN_NAME, $COLUMN_PROPERTIES" +
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

        private const val BIND_ID = 1
        private const val BIND_VENUE_ID = 2
        private const val BIND_CATEGORY_IDS = 3
        private const val BIND_CHAIN_IDS = 4
        private const val BIND_PARTNER_VENUE_ID = 5
        private const val BIND_GEOFENCE_AREA = 6
        private const val BIND_DWELL = 7
        private const val BIND_VENUE = 8
        private const val BIND_TYPE = 9
        private const val BIND_NAME = 10
        private const val BIND_PROPERTIES = 11



        /**
         * Exposed as a static field so Java callers can reuse the mapper directly.
         */
        @JvmField
        val CURSOR_MAPPER = object : CursorMapper<Geofence> {
            // Builds a Geofence from one row, falling back to empty values where JSON columns are
            // missing. Category and chain ids become an empty list when the text is null, empty or
            // the literal "null". A missing boundary becomes a zero-radius circle at 0,0, and
            // missing properties become an empty map.
            override fun map(cursor: Cursor): Geofence {
                val venueId = cursor.getString(COLUMN_VENUE_ID)
                val categoryIdsJson = cursor.getString(COLUMN_CATEGORY_IDS)
                val categoryIds: List<String> =
                    if (!categoryIdsJson.isNullOrEmpty() && categoryIdsJson != "null") {
                        Fson.fromJson<List<String>>(categoryIdsJson, CategoryIdsTypeToken())
                    } else {
                        emptyList()
                    }
                val chainIdsJson = cursor.getString(COLUMN_CHAIN_IDS)
                val chainIds: List<String> =
                    if (!chainIdsJson.isNullOrEmpty() && chainIdsJson != "null") {
                        Fson.fromJson<List<String>>(chainIdsJson, ChainIdsTypeToken())!!
                    } else {
                        emptyList()
                    }
                val partnerVenueId =
                    cursor.getString(COLUMN_PARTNER_VENUE_ID)
                val geofenceAreaJson = cursor.getString(COLUMN_GEOFENCE_AREA)
                // Placeholder boundary for rows without area JSON: CircularBoundary(LatLng(0.0,
                // 0.0), 0.0).
                val boundary = if (geofenceAreaJson.isNullOrEmpty()) {
                    CircularBoundary(LatLng(0.0, 0.0), 0.0)
                } else {
                    Fson.fromJson(geofenceAreaJson, BoundaryTypeToken())!!
                }
                val dwell = cursor.getLong(COLUMN_DWELL)
                val venueJson = cursor.getString(COLUMN_VENUE)
                val id = cursor.getString(COLUMN_ID)
                val typeDb = cursor.getString(COLUMN_TYPE)
                // Unknown or null type text throws here; bindGeofence writes type.name so valueOf
                // can read it back.
                val geofenceType = GeofenceType.valueOf(typeDb!!);
                val name = cursor.getString(COLUMN_NAME)
                val propertiesJson = cursor.getString(COLUMN_PROPERTIES)
                // The elvis also covers JSON that parses to null, so both a null column and the
                // text "null" give an empty map.
                val properties: Map<String, String> = propertiesJson?.let {
                    Fson.fromJson(it, PropertiesTypeToken())
                 } ?: emptyMap()
                val venue = Fson.fromJson<Venue>(venueJson, VenueTypeToken())

                // The id column is NOT NULL in the schema, which the !! relies on.
                return Geofence(
                    id!!,
                    name,
                    venueId,
                    categoryIds,
                    chainIds,
                    partnerVenueId,
                    boundary,
                    dwell,
                    venue,
                    geofenceType,
                    properties
                )
            }
        }
    }

    private val schemaVersion = DB_VERSION
    private val tableName = TABLE_NAME
    private val createTableSql =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME ($COLUMN_ID TEXT NOT NULL, $COLUMN_VENUE_ID TEXT, $COLUMN_CATEGORY_IDS TEXT, $COLUMN_CHAIN_IDS TEXT, $COLUMN_PARTNER_VENUE_ID TEXT, $COLUMN_GEOFENCE_AREA TEXT, $COLUMN_DWELL INTEGER , $COLUMN_VENUE TEXT, $COLUMN_TYPE TEXT NOT NULL ,$COLUMN_NAME TEXT, $COLUMN_PROPERTIES TEXT);"

    /**
     * Binds all eleven parameters of INSERT_SQL for one geofence. Null category or chain lists are
     * written as JSON of an empty list rather than as NULL, and the type is stored by enum name to
     * match the mapper's valueOf.
     */
    private fun bindGeofence(stmt: SQLiteStatement, geofence: Geofence) {
        stmt.bindNullableString(BIND_ID, geofence.id)
        stmt.bindNullableString(BIND_VENUE_ID, geofence.venueId)

        val categoryIdsList: List<String> = geofence.categoryIds ?: listOf()
        val categoryIdsJson =
            Fson.toJson(categoryIdsList, CategoryIdsTypeToken())

        val chainIdsList: List<String> = geofence.chainIds ?: listOf()
        val chainIdsJson = Fson.toJson(chainIdsList, ChainIdsTypeToken())

        stmt.bindNullableString(BIND_CATEGORY_IDS, categoryIdsJson)
        stmt.bindNullableString(BIND_CHAIN_IDS, chainIdsJson)
        stmt.bindNullableString(BIND_PARTNER_VENUE_ID, geofence.partnerVenueId)

        val areaJson = Fson.toJson(geofence.boundary, BoundaryTypeToken())

        stmt.bindNullableString(BIND_GEOFENCE_AREA, areaJson)
        // Dwell time is stored as an INTEGER column and read back with getLong.
        stmt.bindLong(BIND_DWELL, geofence.dwellTime)

        val venueAreaJson = Fson.toJson(geofence.venue, VenueTypeToken())

        stmt.bindNullableString(BIND_VENUE, venueAreaJson)
        stmt.bindNullableString(BIND_TYPE, geofence.type.name)
        stmt.bindNullableString(BIND_NAME, geofence.name)
        stmt.bindNullableString(BIND_PROPERTIES, Fson.toJson(geofence.properties, PropertiesTypeToken()))
    }

    override fun getCreateTableSQL(): String {
        return createTableSql
    }

    override fun getLastSchemaChangedVersion(): Int {
        return schemaVersion
    }

    override fun getMigrations(): List<Migration> {
        // Version 46 migration: always drops the geofencesv2 table, then rebuilds this one only
        // when the type column is missing.
        val typeColumnMigration = object : Migration {
            override fun version(): Int {
                return 46
            }

            override fun migrate(db: SQLiteDatabase) {
                if (db !is SQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS geofencesv2")
                } else {
                    SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS geofencesv2");
                }
                val hasType = DbUtils.hasColumn(db, TABLE_NAME, COLUMN_TYPE)
                if (!hasType) {
                    if (db !is SQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                    } else {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS $tableName");
                    }
                    createTable(db)
                    resetPilgrimState()
                }
            }
        }

        // Version 48 migration: rebuilds the table when DbUtils.hasLegacyColumn reports the id
        // column in its legacy form.
        val legacyIdMigration = object : Migration {
            override fun version(): Int {
                return 48
            }

            override fun migrate(db: SQLiteDatabase) {
                val hasIdColumn = DbUtils.hasLegacyColumn(db, TABLE_NAME, COLUMN_ID)
                if (hasIdColumn) {
                    if (db !is SQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                    } else {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS $tableName");
                    }
                    createTable(db)
                    resetPilgrimState()
                }
            }
        }

        // Version 55 migration: rebuilds the table when the properties column is missing, since
        // rows cannot be carried over without it.
        val propertiesMigration = object : Migration {
            override fun version(): Int {
                return 55
            }

            override fun migrate(db: SQLiteDatabase) {
                val hasProperties = DbUtils.hasColumn(db, TABLE_NAME, COLUMN_PROPERTIES)
                if (!hasProperties) {
                    if (db !is SQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                    } else {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS $tableName");
                    }
                    createTable(db)
                    resetPilgrimState()
                }
            }
        }

        // Ordered by ascending version: 46, 48, 55.
        return listOf(typeColumnMigration, legacyIdMigration, propertiesMigration)
    }

    override fun getTableName(): String {
        return tableName
    }

    /**
     * Runs after a table rebuild has discarded stored geofences. It clears the session id and last
     * check-in and sets the needs-reset flag.
     */
    private fun resetPilgrimState() {
        val pilgrimStateStore: PilgrimStateStore = PilgrimStateStore.getInstance();
        pilgrimStateStore.setSessionId(null)
        pilgrimStateStore.setNeedsReset(true)
        pilgrimStateStore.setLastCheckin(null)
    }


    /**
     * Writes the whole list in one transaction through one reused statement, so any failing row
     * rolls back the entire batch. An empty list returns before a transaction is opened. An
     * SQLiteException, such as one from a missing column, gets its own log message, and other
     * exceptions are logged too. None is rethrown.
     */
    fun insertGeofencesInto(db: SQLiteDatabase, geofenceList: List<Geofence>) {
        if (geofenceList.isEmpty()) return
        try {
            db.beginTransaction()
            val insert: SQLiteStatement = db.compileStatement(INSERT_SQL)
            for (g in geofenceList) {
                bindGeofence(insert, g)
                insert.execute()
            }
            // Reached only after every row executed; otherwise endTransaction in finally rolls
            // everything back.
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            FsLog.e("GeofencesV2 Table", "Failed to add geofence, perhaps a migration hasn't ocurred yet?")
        } catch (e: java.lang.Exception) {
            FsLog.e("GeofencesV2 Table", "Failed to add geofence")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Batch insert into this table's own database.
     */
    fun insertGeofences(list: List<Geofence>) {
        return insertGeofencesInto(database, list)
    }

    fun resetGeofences() {
        reset(database)
    }

    /**
     * Returns every row mapped through CURSOR_MAPPER; a row the mapper cannot parse throws out of
     * this call.
     */
    fun getAllGeofences(): List<Geofence> {
        return readableDatabase.query(TABLE_NAME, null, null, null, null, null, null).mapAll(CURSOR_MAPPER)
    }

    /**
     * Number of stored geofences, or 0 when the query raises an SQLiteException, for example when
     * the table is absent.
     */
    fun count(): Long {
        return try {
            DatabaseUtils.queryNumEntries(readableDatabase, TABLE_NAME)
        } catch (e: SQLiteException) {
            0L
        }
    }
}
