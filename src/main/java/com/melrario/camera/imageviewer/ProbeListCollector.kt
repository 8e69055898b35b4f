package com.melrario.camera.imageviewer

import com.melrario.camera.db.SnapshotProbe
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

class ProbeListCollector(private val activity: ImageViewerActivity) : FlowCollector<List<SnapshotProbe>> {
    /**
     * Each probe object is changed in place, then the list is published to the view model's
     * probes.
     */
    override suspend fun emit(value: List<SnapshotProbe>) {
        // Stamp every probe with the current time before publishing the list
        activity.run { viewModel() }.probes.value = value.map { dbEntry ->
            dbEntry.updateDate = Date().time
            dbEntry
        }.toList()
    }
}
