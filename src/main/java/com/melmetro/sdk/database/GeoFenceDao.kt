package com.melmetro.sdk.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melmetro.sdk.sensor.GeoFence

/**
 * Rows are keyed by id, so insert with REPLACE overwrites any stored geofence that has the same
 * id.
 */
@Dao
interface GeoFenceDao {
    /**
     * Insert a geofence into the database. If the geofence already exists, replace it.
     *
     * @param geoFence the geofence to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(geoFence: GeoFence)

    /**
     * Delete all geofences.
     */
    @Query("DELETE FROM geoFence")
    fun deleteAll()

    /**
     * Delete the geofence with the given id.
     */
    @Query("DELETE FROM geoFence WHERE id = :geoFenceId")
    fun deleteById(geoFenceId: String)

    /**
     * Delete the geofences.
     */
    @Delete
    fun delete(geoFenceList: MutableList<GeoFence>)

    /**
     * Get all the geofences from the database.
     *
     * @return The list of geofences from the database.
     */
    @Query("SELECT * FROM geoFence")
    fun getAllGeoFence(): MutableList<GeoFence>
}
