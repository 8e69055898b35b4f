/*
 * Holds viewer state for paging through snapshot probes and deleting them. Each change of
 * selectedPosition recomputes the back, delete and POSM flags from probes, active, busy and
 * isFirstLocked, so those should be set first. removeImage deletes the image file, then on a
 * background coroutine drops its cache entries and probe row and may lower the scene task's index.
 */
package imageviewer

import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.camera.observeInt
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotTaskDao
import filename.FileNameParts
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.ui.FileImagesCache
import time.TimeConverter
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import settings.SceneSettings

class ImageViewerViewModel(
    val snapshotProbeDao: SnapshotProbeDao,
    val snapshotTaskDao: SnapshotTaskDao,
    val fileImagesCache: FileImagesCache

) : ViewModel() {

    var selectedIndex = -1

    /**
     * Zero while probes holds no list yet.
     */
    val probeCount: Int
        get() = probes.value?.size ?: 0

    var job: Job? = null

    var busy = false

    var active = true

    var config = PosmConfig()

    var loadingState = MutableLiveData<Boolean>()

    var canGoBackState = MutableLiveData<Boolean>()

    var canDeleteState = MutableLiveData<Boolean>()

    var posmEnabled = MutableLiveData<Boolean>()

    var isRefreshing = MutableLiveData<Boolean>(true)

    /**
     * Each position reported through observeInt refreshes the three flags, so they follow the
     * latest selection.
     */
    var selectedPosition = ObservableInt(-1).also {
        it.observeInt { position ->
            canGoBackState.value = canGoBack(position)
            canDeleteState.value = canDelete(position)
            posmEnabled.value = config.isPosmEnabled

        }
    }

    var probes = MutableLiveData<List<SnapshotProbe>>()

    /**
     * The query is read once, on first access; later searchQuery changes do not rebuild this
     * source.
     */
    val lazyProbeMatches by lazy { snapshotProbeDao.observeByScene(searchQuery.value ?: "") }

    val searchQuery = MutableLiveData("")

    val title = MutableLiveData("")

    val isFirstLocked = MutableLiveData(false)

    internal val mutex = SceneSettings()


    /**
     * True only for an index inside a non-empty list whose element there is non-null.
     */
    fun isValidIndex(index: Int): Boolean {
        return (index >= 0 && probes.value != null && probes.value?.isEmpty() == false && index < (probes.value?.size
            ?: 0) &&
                probes.value?.get(index) != null)
    }

    /**
     * busy allows going back before the index is checked; otherwise only the ends qualify, e.g.
     * with four probes index 3 is true, index 0 unless the first is locked, index 1 false.
     */
    private fun canGoBack(index: Int): Boolean {
        if (!active) return false

        if (busy) return true

        if (!isValidIndex(index)) return false

        if (index == (probes.value?.size ?: 0) - 1) return true

        if (index == 0) return !isFirstLocked.value!!

        return false
    }

    private fun canDelete(index: Int): Boolean {
        return active && isValidIndex(index) && !busy
    }

    suspend fun removeImage(
        imageUid: String,
        sceneUid: String,
        imagePath: String,
        updateTask: Boolean
    ): Boolean {
        // Strips the file scheme so a URI string works as a plain path.
        val imageFile = File(imagePath.replace("file://", ""))
        val scope = SupervisorJob()

        if (imageFile.exists()) imageFile.delete()

        try {
            // Database cleanup only runs for file names that split into the expected parts
            val metaData =
                imageFile.name
                    .split("_")
                    .takeIf { it.size > 3 }
                    ?.let { if (it[2].toIntOrNull() == null) null else FileNameParts(it[0], it[1], it[3]) }

            metaData?.also {
                CoroutineScope(Dispatchers.Default + scope).launch {
                    val probe: SnapshotProbe? =
                        snapshotProbeDao.getByImage(imageUid)

                    if (probe != null) {
                        val time = TimeConverter.format(probe.timeStamp)
                        val postmPlanogram =
                            if (probe.retakeTimeStamp == 0L) "" else TimeConverter.format(
                                probe.retakeTimeStamp
                            )
                        fileImagesCache.removeByTimeStamps(time, postmPlanogram)
                    }
                    snapshotProbeDao.deleteByImage(imageUid)
                    if(!updateTask) return@launch

                    val probes = snapshotProbeDao.countByScene(sceneUid)
                    snapshotTaskDao.getTask(sceneUid)?.also {
                        // Clamps the task index to the remaining count but never below 1, e.g.
                        // index 5 with 3 probes becomes 3, and 0 or null probes give 1.
                        val newProbeCount: Int = min(it.index, probes ?: 0).let {
                            if(it > 0) it else 1
                        }
                        if(newProbeCount != it.index){
                            snapshotTaskDao.update(it.copy(index = newProbeCount))
                        }

                    }
                }.join()
            }
        } catch (e: Exception) {
            // On failure the supervisor job is cancelled and false returned.
            scope.cancel()
            return false
        }
        // Otherwise returns whether completing the supervisor job succeeded.
        return scope.complete()
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any work still held in job when the view model goes away.
        job?.cancel()
    }

}
