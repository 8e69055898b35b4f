/*
 * Gives callers non-blocking reads, inserts and deletes of stored geofences through the app
 * database's geofence DAO. Each method launches a coroutine in a scope bound to the main thread
 * and runs the DAO call on the IO dispatcher. Only reads report back, through a listener called on
 * the main thread; writes return at once, so their completion is not ordered against later calls.
 */
package com.melmetro.sdk.utils

import android.content.Context
import com.melmetro.sdk.database.AppDatabase
import com.melmetro.sdk.database.GeoFenceDao
import com.melmetro.sdk.sensor.GeoFence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GeofenceCacheUtils(context: Context) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls still run.
     */
    private val mJob = SupervisorJob()
    private val mScope = CoroutineScope(Dispatchers.Main + mJob)
    val geoFenceDao: GeoFenceDao = AppDatabase.getInstance(context).geoFenceDao()

    interface GeofenceListener {
        fun onGeofenceLoaded(geofenceList: List<GeoFence>?)
    }

    fun getGeofence(geofenceListener: GeofenceListener) {
        mScope.launch {
            withContext(Dispatchers.IO) {
                // A null or empty result goes to the listener unchanged.
                val allGeoFenceList: List<GeoFence>? = geoFenceDao.getAllGeoFence()
                // Deliver the result back on the main thread
                withContext(Dispatchers.Main) {
                    geofenceListener.onGeofenceLoaded(allGeoFenceList)
                }
            }
        }
    }

    fun putGeofence(geoFence: GeoFence) {
        mScope.launch {
            withContext(Dispatchers.IO) {
                geoFenceDao.insert(geoFence)
            }
        }
    }

    fun removeAllGeofenceDataList() {
        mScope.launch {
            withContext(Dispatchers.IO) {
                geoFenceDao.deleteAll()
            }
        }
    }

    fun removeGeofenceById(geofenceId: String) {
        mScope.launch {
            withContext(Dispatchers.IO) {
                geoFenceDao.deleteById(geofenceId)
            }
        }
    }
}
