/*
 * Loads a scene's snapshot probes and task from the DAOs and exposes them as LiveData for an image
 * viewer. initialize starts two collectors in viewModelScope: probe lists go into rawProbes, which
 * feeds both the shown probes and the decoded image size, while the task sets the column count.
 * addRowEnabled is recomputed whenever the column count or the probes change. initialize must run
 * before cancelJobs or snapshotTask is used.
 */
package peldatix

import android.graphics.BitmapFactory
import android.util.Size
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotTaskDao
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.sensorManager.RotationState
import com.melrario.camera.delegate.ImageResource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import model.SnapshotTask

class PuzzleImagesViewerViewModel(val snapshotProbeDao: SnapshotProbeDao, val snapshotTaskDao: SnapshotTaskDao):ViewModel() {
    lateinit var snapshotProbeJob : Job
    lateinit var snapshotTaskJob : Job
    lateinit var snapshotProbes : List<SnapshotProbe>
    lateinit var snapshotTask : SnapshotTask
    var config: PosmConfig = PosmConfig()
    /**
     * While this is not exactly false, raw probe updates are held back from probes.
     */
    private val probesBusy = MutableLiveData(false)
    private val rawProbes = MutableLiveData<List<SnapshotProbe>>()
    private val probes = MediatorLiveData<List<SnapshotProbe>>()
    val probesLive : MediatorLiveData<List<SnapshotProbe>> = probes
    private val imageSize = MediatorLiveData<Size>()
    val imageSizeLive: MediatorLiveData<Size> = imageSize
    /**
     * Starts at 1 and is replaced by the task's index, or by the caller's index, in initialize.
     */
    val columnCount = MutableLiveData<Int>(1)
    val columnCountLive: MutableLiveData<Int> = columnCount
    val pendingImages = MutableLiveData<Any>()
    private val addRowEnabled = MediatorLiveData<Boolean>()
    val addRowEnabledLive: MediatorLiveData<Boolean> = addRowEnabled
    val canSave = MutableLiveData<Boolean>(true)
    var rowFlagSaved: MutableLiveData<Boolean> = MutableLiveData(false)
    var rotationState = MutableLiveData<RotationState>()

    // A row may be added while the probes fit into the current column count, unless it is already 10
    private fun updateAddRowEnabled() {
        val probeCount = probes.value?.size ?: 0
        val columnCount = columnCountLive.value ?: 0

        // With 3 probes and 4 columns a row can be added, but with 5 probes and 4 columns it
        // cannot; a null column count counts as 0 here.
        if (probeCount <= columnCount) {
            // This read has no default, so a null count, reachable only with no probes, enables
            // the button.
            val columnCount = columnCountLive.value

            addRowEnabled.postValue(columnCount == null || columnCount != 10)
        } else {
            addRowEnabled.postValue(false)
        }
    }

    init {
        // probesLive is itself a mediator and forwards rawProbes only while active; registering it
        // here keeps it active whenever addRowEnabledLive is observed.
        addRowEnabledLive.addSource(columnCountLive){
            updateAddRowEnabled()
        }
        addRowEnabledLive.addSource(probesLive){
            updateAddRowEnabled()
        }

        imageSizeLive.addSource(rawProbes){
           // Decodes only while no size is known or the known size is square, so a square first
           // image can be replaced by a later non-square one.
           if(it != null && (imageSize.value == null || imageSize.value!!.height == imageSize.value!!.width)){
               val probe = it.firstOrNull()
               if(probe != null){
                   try {
                       val bitmap = BitmapFactory.decodeFile(probe.imagePath);
                       imageSize.value = Size(bitmap.width, bitmap.height)
                   }catch (ex: OutOfMemoryError){
                       ex.message
                   }catch (ex: Exception){
                       ex.message
                   }
               }
           }
        }

        probesLive.addSource(rawProbes){
            if(probesBusy.value == false) {
                probes.value = it
            }
        }
    }

    /**
     * Throws if initialize has not run, because both jobs are lateinit.
     */
    fun cancelJobs(): Job {
        snapshotProbeJob.cancel()
        snapshotTaskJob.cancel()
        return snapshotTaskJob
    }

    fun initialize(sceneUid: String, customImageList: ArrayList<ImageResource>, useCustomImages:Boolean, index: Int, config: PosmConfig?) {
        if(config != null){
            this.config = config
        }
        snapshotProbeJob = viewModelScope.launch {
            snapshotProbeDao.observeByScene(sceneUid).distinctUntilChanged().collect { probes ->
                snapshotProbes = probes
                if(probes.isNotEmpty()){
                    // The rotation comes from the database list, so custom fallback images always
                    // report PORTRAIT.
                    rotationState.postValue(probes[0].orientation.rotationState)
                }else{
                    rotationState.postValue(RotationState.PORTRAIT)
                }
                // Custom images replace the list only when the database has no probes for the
                // scene.
                if(snapshotProbes.isEmpty() && useCustomImages && customImageList.isNotEmpty()){
                    snapshotProbes = customImageList.map { it.toSnapshotProbe() }
                }
                rawProbes.postValue(snapshotProbes)
            }
        }

        snapshotTaskJob = viewModelScope.launch {
            snapshotTaskDao.observeTask(sceneUid).distinctUntilChanged().collect {
                // A missing task falls back to the caller's index, or otherwise leaves the current
                // column count, which starts at 1.
                if( it != null) {
                    snapshotTask = it
                    columnCount.value = it.index
                }else{
                    if(useCustomImages && index >= 0) {
                        columnCount.value = index
                    }
                }
            }
        }
    }

    override fun onCleared() {
        cancelJobs()
        super.onCleared()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
