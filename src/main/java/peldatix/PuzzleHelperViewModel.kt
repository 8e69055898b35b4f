/*
 * Tracks a scene's grid-style capture task, copying its task row and probe images from the two
 * DAOs into LiveData for a camera screen. initialize makes sure a task row exists unless
 * restoring, then collects the scene's image flow and switches to the task flow after each new
 * image list, with each task it emits updating the direction, index and count fields. A
 * forever-observed mediator reruns updatePreviousPaths whenever a readiness flag changes, posting
 * up to four neighbouring image paths, and the visible copies of these stay null while
 * peldaTixEnabled is off. Each capture calls updatePeldaTixData, which may advance the task index
 * and writes row and column numbers into the image's info.
 */
package peldatix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import capture.CaptureMode
import app.gcm.KoinHolder
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotTaskDao
import model.SnapshotTask
import logging.AppLogger
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.delegate.ImageResource
import retake.RetakeData
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class PuzzleHelperViewModel(
    private val snapshotTaskDao: SnapshotTaskDao,
    private val snapshotProbeDao: SnapshotProbeDao,
) : ViewModel(), KoinComponent {

    /**
     * Set by ensureSnapshotTask or by the task collector in initialize, and read by
     * updatePreviousPaths, updatePeldaTixData and isSnapshotTaskAt, which throw if it is still
     * unset.
     */
    private lateinit var snapshotTask: SnapshotTask
    private lateinit var images: List<SnapshotProbe>
    lateinit var retakeData: RetakeData
    /**
     * True when ensureSnapshotTask found an existing row; while true, canRetake stays false and
     * captureCount follows the image count, until the first collected task clears it.
     */
    var isProcessing = false

    lateinit var initJob: Job

    /** Set to the scene's uid once [finishScene] has ended it; the scene's screen closes then. */
    val finishedScene = MutableLiveData<String?>(null)

    /**
     * Captures taken this session; while it is 0 the next capture does not advance the task index,
     * and it is reset by an empty image list or finishScene.
     */
    var captureCount = 0

    private val _canRetake = MutableLiveData<Boolean>()
    val canRetake: LiveData<Boolean> = _canRetake
    val peldaTixEnabled = MutableLiveData(false)
    var sceneUid = ""

    /**
     * Set false in initialize once a retake becomes possible, which stops the preview paths from
     * being recomputed.
     */
    var isSceneReady = MutableLiveData(true)
    val isTaskReady = MutableLiveData(false)

    // Recomputes the preview paths whenever one of the readiness flags changes.
    private val updateTrigger = MediatorLiveData<Boolean>().apply {
        addSource(isSceneReady) {
            updatePreviousPaths()
        }
        addSource(isTaskReady) {
            updatePreviousPaths()
        }
    }

    val currentPosition = MutableLiveData(-1)

    private val _taskIndex = MutableLiveData<Int>()
    val taskIndex: LiveData<Int> = _taskIndex

    var captureMode = MutableLiveData(CaptureMode.SNAPSHOT)
    private val _imageCount = MutableLiveData(0)
    val imageCount: LiveData<Int> = _imageCount

    private val _isForward = MutableLiveData<Boolean>(false)
    val isForward: LiveData<Boolean> = _isForward

    private val _displayIndex = MutableLiveData(1)
    val displayIndex: LiveData<Int> = _displayIndex

    private val _displayNumber = MediatorLiveData<Int>().apply {
        addSource(_isForward) { updateDisplayNumber() }
        addSource(_displayIndex) { updateDisplayNumber() }
    }
    val displayNumber: LiveData<Int> = _displayNumber

    val previousImagePath = MutableLiveData<String?>(null)
    val visiblePreviousImagePath = bindVisiblePath(previousImagePath)

    val currentImagePath = MutableLiveData<String?>(null)
    val visibleCurrentImagePath = bindVisiblePath(currentImagePath)

    val nextImagePath = MutableLiveData<String?>(null)
    val visibleNextImagePath = bindVisiblePath(nextImagePath)

    val afterNextImagePath = MutableLiveData<String?>(null)
    val visibleAfterNextImagePath = bindVisiblePath(afterNextImagePath)

    private val updateTriggerObserver = Observer<Boolean> { }

    init {
        // Observing forever keeps the mediator active without any UI observer, so its sources
        // fire; onCleared removes the observer.
        updateTrigger.observeForever(updateTriggerObserver)
    }

    override fun onCleared() {
        updateTrigger.removeObserver(updateTriggerObserver)
        super.onCleared()
    }

    /**
     * Returns a copy of path that holds null unless peldaTixEnabled is true, recomputed when
     * either source changes.
     */
    private fun bindVisiblePath(path: LiveData<String?>): MediatorLiveData<String?> {
        return MediatorLiveData<String?>().apply {
            fun updateVisibility() {
                value = path.value?.takeIf { peldaTixEnabled.value == true }
            }
            addSource(path) { updateVisibility() }
            addSource(peldaTixEnabled) { updateVisibility() }
        }
    }

    /**
     * Forward mode shows the next number, e.g. index 3 gives 4 forward and 3 otherwise, and an
     * unset index counts as 1; postValue delivers the result later on the main thread.
     */
    private fun updateDisplayNumber() {
        _displayNumber.postValue(
            if (_isForward.value == true) {
                (_displayIndex.value ?: 1) + 1
            } else {
                _displayIndex.value ?: 1
            }
        )
    }

    /**
     * Creates and stores a default task when the scene has none; otherwise reuses it and, for an
     * index below 10, recomputes isCurrent from the stored image count, e.g. index 4 with 4 images
     * gives true.
     */
    private suspend fun ensureSnapshotTask(sceneUid: String) {
        val task = snapshotTaskDao.getTask(sceneUid)
        isProcessing = task != null
        if (task == null) {
            val newTask = SnapshotTask(sceneUid)
            snapshotTask = newTask
            snapshotTaskDao.insert(snapshotTask)
        } else {
            snapshotTask = task
            if (task.index < 10) {
                val imageCount = snapshotProbeDao.countByScene(sceneUid)
                task.isCurrent = isSnapshotTaskAt(imageCount ?: 0)
                snapshotTaskDao.update(task)
            }
        }
    }

    private fun updatePreviousPaths() {
        // Nothing is posted unless both readiness flags and peldaTixEnabled are true.
        if (isSceneReady.value != true || isTaskReady.value != true) {
            return
        }
        AppLogger.log("update previous paths")
        val enabled = peldaTixEnabled.value == true
        if (!enabled) {
            return
        }
        if (isSceneReady.value != true) {
            return
        }
        val isForward = isForward.value
        val currentPosition = currentPosition.value
        val captureMode = captureMode.value

        var prev: String? = null
        var current: String? = null
        var next: String? = null
        var afterNext: String? = null

        if (::images.isInitialized && images.isNotEmpty()) {
            // The step between columns is the task index, or one more in forward mode; e.g. index
            // 3 not forward gives 3.
            val intervalIndex = if (isForward == false) snapshotTask.index else snapshotTask.index + 1
            val thisIndex: Int? = if (captureMode == CaptureMode.MANUAL_ALIGNMENT) {
                images.size
            } else {
                currentPosition
            }
            if (thisIndex != null) {
                // Position within the current column; with step 3 and thisIndex 5 this is 2.
                val peldaTixInfoThisIndex = if (isForward == false) thisIndex % intervalIndex else thisIndex % intervalIndex + 1

                // One column back: 5 − 3 picks images[2].
                val prevIndex = thisIndex - intervalIndex
                if (prevIndex >= 0) {
                    prev = images[prevIndex].imagePath
                }

                // images[thisIndex − 1] is shown only when this is not the first position of a
                // column; in the example images[4].
                if (peldaTixInfoThisIndex > 0 && thisIndex > 0) {
                    current = images[thisIndex - 1].imagePath
                }

                // One column ahead: 8, used only if the list has more than 8 images.
                val nextIndex = thisIndex + intervalIndex
                if (nextIndex < images.size) {
                    next = images[nextIndex].imagePath
                }

                // The image after this one is shown only when it stays in the same column; for
                // position 2 of 3, 2 + 1 < 3 fails, so it stays null.
                if (peldaTixInfoThisIndex + 1 < intervalIndex) {
                    if ((thisIndex + 1) < images.size) {
                        afterNext = images[thisIndex + 1].imagePath
                    }
                }
            }
        }

        // All four are posted even when null, so paths from an earlier state are cleared.
        previousImagePath.postValue(prev)
        currentImagePath.postValue(current)
        nextImagePath.postValue(next)
        afterNextImagePath.postValue(afterNext)
    }

    fun initialize(sceneUid: String, restored: Boolean) {
        this.sceneUid = sceneUid
        val observeImages = snapshotProbeDao.observeByScene(sceneUid)

        val observeTask = snapshotTaskDao.observeTask(sceneUid)

        initJob = viewModelScope.launch {
            if (!restored) {
                ensureSnapshotTask(sceneUid)
            }

            // The enabled flag is read once at launch; if it is false the coroutine cancels itself
            // and nothing is observed.
            if (peldaTixEnabled.value == true) {
                observeImages.distinctUntilChanged()
                    .flatMapLatest { imageList ->
                        if (peldaTixEnabled.value == true) {
                            // A retake is possible only when the image count equals the task index
                            // (not 10), the list has grown past the last known count, and no
                            // existing task is still being processed.
                            val isSnapshot = isSnapshotTaskAt(imageList.size) && (imageCount.value ?: 0) < imageList.size && !isProcessing
                            _canRetake.value = isSnapshot
                            if (_canRetake.value == true) {
                                isSceneReady.value = false
                            }
                            images = imageList
                            _imageCount.value = imageList.size
                            if (images.isEmpty()) {
                                captureCount = 0
                            }
                            if (isProcessing) {
                                captureCount = images.size
                            }
                        }
                        // flatMapLatest drops the previous task collection and starts a new one on
                        // each new image list.
                        observeTask
                    }
                    .distinctUntilChanged()
                    .collect { task ->
                        if (task != null) {
                            // Each non-null task replaces the local copy and drives the direction,
                            // index and count LiveData.
                            snapshotTask = task
                            isProcessing = false
                            _isForward.value = task.isCurrent
                            _taskIndex.value = task.index
                            _displayIndex.value = task.index
                            _imageCount.value = images.size
                        }
                    }
            } else {
                coroutineContext.cancel()
            }
        }
    }

    suspend fun updatePeldaTixData(imageResource: ImageResource) {
        // When the task is current and something was already captured, the index grows by one and
        // is saved as a non-current row; the local snapshotTask changes only when the task
        // collector receives a task.
        var index = snapshotTask.index
        if (snapshotTask.isCurrent && captureCount > 0) {
            index++
            val newSnapshotTask = SnapshotTask(sceneUid, index, false)
            snapshotTaskDao.update(newSnapshotTask)
        }
        // Incremented before applyPeldaTixInfo, so captureCount − 1 there is zero-based: the first
        // capture gives 0.
        captureCount++

        applyPeldaTixInfo(imageResource, index)
    }

    /** The job [initialize] started; it ends cancelled once the puzzle task is no longer followed. */
    fun currentJob(): Job = initJob

    /**
     * Ends the scene's puzzle task: its task row goes unless [isCleared] says the tables were
     * cleared already, and the capture count starts over.
     */
    suspend fun finishScene(sceneUid: String, isCleared: Boolean) {
        if (!isCleared) {
            snapshotTaskDao.delete(SnapshotTask(sceneUid))
        }
        captureCount = 0
        // Uses setValue, so this must run on the main thread.
        finishedScene.value = sceneUid
    }

    fun cancelInitialize() {
        // Needs initialize to have run first, since initJob is lateinit.
        initJob.cancel()
    }

    /**
     * Koin lookups for this component go through KoinHolder's instance.
     */
    override fun getKoin(): Koin = KoinHolder.get()

    private fun applyPeldaTixInfo(
        imageResource: ImageResource,
        index: Int,
    ) {
        if (peldaTixEnabled.value == true) {
            // Retakes use the current position as the capture number; otherwise the zero-based
            // session count is used.
            val count = if (captureMode.value == CaptureMode.RETAKE) currentPosition.value ?: 0 else captureCount - 1
            val rows = index

            // With index 3 and count 4, row is 1 and column is 1; an index of 0 would make these
            // divisions throw.
            val value = count % rows
            val value1 = count / rows
            imageResource.imageInfo.peldaTixInfo?.row = value
            imageResource.imageInfo.peldaTixInfo?.column = value1
            // The first column has no horizontal overlap and the first row has no vertical
            // overlap, so those percentages are set to 0.
            if (value1 == 0) {
                imageResource.imageInfo.peldaTixInfo?.horizontalOverlapPercentage = 0f
            }
            if (value == 0) {
                imageResource.imageInfo.peldaTixInfo?.verticalOverlapPercentage = 0f
            }
        } else {
            // When the feature is off, the info is removed from the image.
            imageResource.imageInfo.peldaTixInfo = null
        }
    }

    /**
     * The count matches the task index, except that a count of 10 never matches.
     */
    private fun isSnapshotTaskAt(count: Int) = snapshotTask.index == count && count != 10
}
