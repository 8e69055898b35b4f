package app.location3

import com.ixtaren.internal.network.request.FoursquareRequest
import com.ixtaren.internal.pilgrim.g0_2
import com.ixtaren.internal.pilgrim.h0_2
import serialization.TrailSerializer
import geofence.AppConfig
import geofence.BeaconScanTable
import geofence.GeofenceTable
import geofence.WifiTrailsTable
import androidx.annotation.Keep
import tracking.BeaconBatch
import tracking.LocationHistoryPoint
import tracking.TransitionActivityTrailPoint
import tracking.WifiScanBatch
import sensors.SensorSnapshot

/**
 * Trail collection and assembly for request parameters.
 */
object TrailBuilder {

    /**
     * Builds a list of [SensorSnapshot] from location history points.
     *
     * @param settings tracking settings (used for feature-flag building)
     * @param historyPoints location history points
     * @return flat list of sensor snapshots ready for serialization
     */
    @Keep
    @JvmStatic
    fun buildTrails(settings: h0_2, historyPoints: List<LocationHistoryPoint>): List<SensorSnapshot> {
        // Only location points contribute. WiFi, beacon and activity sources are passed empty.
        return combineTrails(settings, historyPoints, emptyList(), emptyList(), emptyList())
    }

    /**
     * Collects all available trail data from local storage and transforms it into
     * a [SensorSnapshot] list.
     *
     * Pulls data from:
     * - [GeofenceTable] — recent location history points
     * - [WifiTrailsTable] — recent WiFi scan batches
     * - [BeaconScanTable] — recent beacon scan batches
     * - [AppConfig] — recent activity transition trail points
     *
     * Returns an empty list when all collection flags are off and no enabled beacon scan is configured.
     *
     * @param services SDK components (provides settings and DB access)
     * @param maxItems maximum number of items to fetch per data type
     * @return flat list of sensor snapshots ready for serialization
     */
    fun collectTrails(services: g0_2, maxItems: Int): List<SensorSnapshot> {
        val tracker = services.f()
        // Storage is read only if at least one of C, A or D is on, or a beacon scan is enabled.
        // Otherwise all four tables are skipped.
        if (!tracker.C() && !tracker.A() && !tracker.D()) {
            // A null m() counts as no beacon scan.
            val hasBeaconScan = tracker.m()?.d() == true
            if (!hasBeaconScan) return emptyList()
        }

        val db = services.e()

        // maxItems limits each source separately, so up to 4 × maxItems snapshots can come back.
        // All four tables are read whenever any flag passes.
        val locationPoints = db.table(GeofenceTable::class.java)
            .query(GeofenceTable.Query().build().limit(maxItems))
            .toList()
        val wifiBatches = db.table(WifiTrailsTable::class.java)
            .getRecent(maxItems)
            .toList()
        val beaconBatches = db.table(BeaconScanTable::class.java)
            .getRecent(maxItems)
            .toList()
        val activityTrails = db.table(AppConfig::class.java)
            .getRecent(maxItems)
            .toList()

        return combineTrails(tracker, locationPoints, wifiBatches, beaconBatches, activityTrails)
    }

    fun combineTrails(
        settings: h0_2,
        locationPoints: List<LocationHistoryPoint>,
        wifiBatches: List<WifiScanBatch>,
        beaconBatches: List<BeaconBatch>,
        activityTrails: List<TransitionActivityTrailPoint>
    ): List<SensorSnapshot> {
        // The flags are read once and passed unchanged to every snapshot's build call.
        val gps = settings.A()
        val motion = settings.C()
        val wifi = settings.D()
        // A null m() means beacons are off, matching the check in collectTrails.
        val beacons = settings.m()?.d() ?: false

        val locationSnapshots = locationPoints.map { point ->
            point.toSensorSnapshot().build(gps, motion, wifi, beacons)
        }
        val wifiSnapshots = wifiBatches.map { batch ->
            batch.toSensorSnapshot().build(gps, motion, wifi, beacons)
        }
        val activitySnapshots = activityTrails.map { point ->
            point.toSensorSnapshot().build(gps, motion, wifi, beacons)
        }
        val beaconSnapshots = beaconBatches.map { batch ->
            batch.toPayload().build(gps, motion, wifi, beacons)
        }

        // Output order is location, WiFi, activity, then beacon, whatever order the parameters
        // use. The serialized trail keeps this order.
        val allSnapshots = mutableListOf<SensorSnapshot>()
        allSnapshots.addAll(locationSnapshots)
        allSnapshots.addAll(wifiSnapshots)
        allSnapshots.addAll(activitySnapshots)
        allSnapshots.addAll(beaconSnapshots)
        return allSnapshots
    }

    /**
     * Collects trail data and adds it to the request as a "trails" parameter.
     *
     * @param services SDK components
     * @param request the request to add trails to
     * @param maxItems maximum number of items to include per data type
     */
    fun addTrailsToRequest(services: g0_2, request: FoursquareRequest.a_2<*>, maxItems: Int) {
        val snapshots = collectTrails(services, maxItems)
        // With no snapshots the "trails" parameter is left out entirely rather than sent empty.
        if (snapshots.isNotEmpty()) {
            request.c("trails", TrailSerializer.serialize(snapshots))
        }
    }
}
