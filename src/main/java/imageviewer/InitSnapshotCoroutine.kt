/*
 * Inserts the given probes into the database only while the view model is busy and the list is
 * non-empty.
 */
package imageviewer

import com.melrario.camera.db.SnapshotProbe
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.initSnapshot(
    viewModel: ImageViewerViewModel,
    initProbes: List<SnapshotProbe>?
) {
    if (viewModel.busy) {
        if (!initProbes.isNullOrEmpty()) viewModel.snapshotProbeDao.insertAll(initProbes)
    }
}
