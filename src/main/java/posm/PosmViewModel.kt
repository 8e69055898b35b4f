/*
 * Holds the editable list of tag points for one snapshot probe and publishes it to the UI through
 * LiveData. load must run after probe is set: it copies the probe's tags into a private working
 * list. addPoint, removePoint and temporarilyRemovePoint then change that list, and all except the
 * temporary removal republish an immutable copy and refresh the has-points flag. Tag events go to
 * the scene facade's POSM view facade when one is present. A move takes two calls:
 * temporarilyRemovePoint stores pendingPoint, and the next addPoint reports the move from it.
 */
package posm

import android.graphics.PointF
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.facades.SceneFacade
import app.imagestatus.db.SnapshotProbeDao
import logging.AppLogger
import settings.SceneSettings
import timing.Stopwatch

class PosmViewModel(
    private val sceneFacade: SceneFacade,
    internal val snapshotProbeDao: SnapshotProbeDao
) : ViewModel() {

    private val addEnabledFlag = MutableLiveData<Boolean>()

    private val deleteEnabledFlag = MutableLiveData<Boolean>()

    private val pointsFlow = MutableLiveData<List<PointF>>(ArrayList())

    private val hasPointsFlag = MutableLiveData<Boolean>()

    private val editModeFlag = MutableLiveData<Boolean>()

    private val openedFlag = MutableLiveData<Boolean>()

    /**
     * Each public view is the same LiveData instance as its private counterpart, so observers see
     * writes made through either.
     */
    var hasPointsView: MutableLiveData<Boolean> = hasPointsFlag

    var editModeView: MutableLiveData<Boolean> = editModeFlag

    var openedView: MutableLiveData<Boolean> = openedFlag

    val addEnabledView: MutableLiveData<Boolean> = addEnabledFlag

    val deleteEnabledView: MutableLiveData<Boolean> = deleteEnabledFlag

    val pointsView: MutableLiveData<List<PointF>> = pointsFlow

    var probe: SnapshotProbe? = null

    var posmConfig = PosmConfig()

    private val timer = Stopwatch()

    private var points = ArrayList<PointF>()

    private var originalPoints = ArrayList<PointF>()

    private val statusText = MutableLiveData("")

    /** True once the first tag is placed while the onboarding about moving tags is still unseen. */
    val moveOnboardingView = MutableLiveData<Boolean>()

    /**
     * Holds a copy of the point lifted by temporarilyRemovePoint until the next addPoint consumes
     * it and resets it to null.
     */
    var pendingPoint: PointF? = null

    private var isEditing = false

    fun addPoint(point: PointF) {
        points.add(point)
        // Publishes a copy, so observers never see later changes to the working list.
        pointsFlow.setValue(points.toList())
        val nextPoint = pointsFlow.getValue()
        AppLogger.log("ADDED NEW POSM POINT: " + point + " " + if (nextPoint != null) nextPoint.size else 0)
        hasPointsFlag.setValue(
            if (pointsFlow.getValue() != null) pointsFlow.getValue()!!.isNotEmpty() else false
        )
        // A pending point means an existing tag is being moved to this position.
        if (pendingPoint != null) {
            // The move is reported from the stored old position to the new point, and the new
            // point is then also reported as added.
            sceneFacade.posmViewFacade?.onPosmTagMoved(probe?.imageUid ?: "", pendingPoint!!, point)
            pendingPoint = null
            sceneFacade.posmViewFacade?.onPosmTagAdded(probe?.imageUid ?: "", point)
        }
    }

    fun load(onFinish: (List<PointF>) -> Unit) {
        // Returns without calling onFinish or notifying the facade when no probe is set.
        val probe = this.probe ?: return
        points = ArrayList(probe.posmTags)
        // A separate snapshot of the loaded tags, unaffected by later edits to points.
        originalPoints = ArrayList(points)
        pointsFlow.setValue(points.toList())
        hasPointsFlag.setValue(
            if (pointsFlow.getValue() != null) pointsFlow.getValue()!!.isNotEmpty() else false
        )
        editModeFlag.setValue(posmConfig.isEditModeEnabled)
        openedFlag.setValue(false)
        onFinish(points)
        sceneFacade.posmViewFacade?.onPosmTagOpened(probe.imageUid, points)
        AppLogger.log("POSM LOADED WITH TAGS: " + pointsFlow.getValue())
    }

    fun removePoint(point: PointF) {
        // Drops only the first point equal in x and y; if none matches, the unchanged list is
        // still republished and reported as removed.
        points.remove(point)
        pointsFlow.setValue(points.toList())
        val list = pointsFlow.getValue()
        AppLogger.log("DELETED POSM POINT: " + point + " " + if (list != null) list.size else 0)
        hasPointsFlag.setValue(
            if (pointsFlow.getValue() != null) pointsFlow.getValue()!!.isNotEmpty() else false
        )
        sceneFacade.posmViewFacade?.onPosmTagRemoved(probe?.imageUid ?: "", point)
    }

    fun temporarilyRemovePoint(point: PointF) {
        pendingPoint = PointF(point.x, point.y)
        // Only the working list changes; pointsFlow and hasPointsFlag still hold the earlier
        // values, so the logged size is the count before removal.
        points.remove(point)
        val list = pointsFlow.getValue()
        AppLogger.log("TEMPORARY DELETED POSM POINT: " + point + " " + if (list != null) list.size else 0)
    }

    fun onFirstPosm(count: Int) {
        // Only a count of exactly 1 updates the flag, which is true when the move onboarding has
        // not yet been shown.
        if (count == 1) {
            moveOnboardingView.setValue(!SceneSettings().isPosmOnboardingTapShown)
        }
    }
}
