/*
 * Base class for overlays shown inside an OverlayDialog. initialize stores the spec and the
 * activity manager and builds a ScreenLogger that calls back into this overlay for log parameters.
 * Subclasses supply the layout and buildView, and createView inflates that layout against the
 * foreground activity's content view. Showing the overlay deactivates the logger and hiding it
 * reactivates it. dismiss runs only once, and clearReferences drops the held references.
 */
package app.overlay6

import analytics.EventData
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.dialog.OverlayDialog
import app.overlay7.OverlayActionBinder
import app.screen.registry.ClientLogSink
import com.melmetro.app.R
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.AppActivityManager
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.logging.PageConstraintTracker
import com.melmetro.app.logging.ScreenLogger
import java.lang.ref.WeakReference
import app.overlay9.ServiceLocator
import kotlin.jvm.Transient

abstract class AbstractOverlay : OverlayActionBinder.Dismissible,
    ClientLogSink {
    val resolveLayoutId: Int get() = getLayoutResId()

    /**
     * Kotlin's Transient marks the field transient, so the spec and context reference are skipped
     * by JVM serialization.
     */
    @Transient
    @JvmField var spec: OverlaySpec? = null;

    @Transient
    @JvmField var contextRef: WeakReference<Context>? = null;
    /**
     * Held weakly so the dialog is not kept alive; it is set by setDialog and read by dismiss.
     */
    private var dialogRef: WeakReference<OverlayDialog>? = null;
    var activityManager: AppActivityManager? = null;
    @JvmField protected var eventLogger: ScreenLogger? = null;
    /**
     * Guards dismiss so its work runs at most once.
     */
    var dismissed: Boolean = false

    abstract fun getLayoutResId(): Int

    /**
     * This must run before anything that calls requireEventLogger. The logger's code comes from
     * looking up spec.overlayType in the locator, and this overlay is passed as the callback so
     * its ClientLogSink methods can fill log records.
     */
    open fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        this.spec = spec
        activityManager = screenGlobals.appActivityManager
        eventLogger = ScreenLogger(
            screenGlobals.eventLogger,
            screenGlobals.deviceInfo,
            screenGlobals.userAccount,
            ServiceLocator.getInstance()
                .getCodeForName(spec.overlayType)
        )
        eventLogger!!.setTrackingUrlManager(screenGlobals.trackingUrlManager)
        eventLogger!!.setCoordinator(PageConstraintTracker())
        eventLogger!!.setCallback(this)
    }

    open fun isCancelable(): Boolean {
        return true
    }

    open fun isFullScreen(): Boolean {
        return false
    }

    open fun getThemeResId(): Int {
        return R.style.Theme_Transparent
    }

    /**
     * Read again on each access, so it follows the current foreground activity; it is null before
     * initialize.
     */
    val activity: BaseActivity?
        get() = activityManager?.foregroundActivity

    val contentGroup: ViewGroup?
        get() {
            // Null without a foreground activity; otherwise it casts the activity's content view
            // to ViewGroup.
            return if (activity == null) null else activity!!.findViewById<View>(android.R.id.content) as ViewGroup
        }

    open fun markDismissed() {
        dismissed = true
    }

    /**
     * Both the show and hide hooks throw if neither initialize nor setEventLogger has set a
     * logger.
     */
    open fun onOverlayShown(context: Context?, overlaySpec: OverlaySpec?) {
        requireEventLogger().deactivate()
    }

    open fun onOverlayHidden(context: Context?, overlaySpec: OverlaySpec?) {
        requireEventLogger().activate()
    }

    open fun onOverlayCreated(context: Context?) {}

    fun setDialog(overlay: OverlayDialog) {
        dialogRef = WeakReference(overlay)
    }

    fun setEventLogger(eventLogger: ScreenLogger) {
        this.eventLogger = eventLogger
    }

    fun requireEventLogger(): ScreenLogger {
        return this.eventLogger!!
    }

    override fun addOriginParams(clientLogRecordToUpdate: EventData) {
    }

    override fun addScreenParams(clientLogRecordToUpdate: EventData) {
    }

    /**
     * Only custom params reach updateClientLogRecord; origin and screen params are left as they
     * are.
     */
    override fun addCustomParams(clientLogRecordToUpdate: EventData) {
        updateClientLogRecord(clientLogRecordToUpdate)
    }

    /** Overlays add their own fields (such as the chain id) to the records they log. */
    open fun updateClientLogRecord(clientLogRecordToUpdate: EventData) {
    }

    override fun onScreenViewRecord(clientLogRecord: EventData) {
    }

    /**
     * The flag is set before the spec check, so a dismiss that fails that check is never retried.
     */
    override fun dismiss() {
        if (dismissed) {
            return
        }
        markDismissed()
        if (spec == null) {
            Log.e(TAG, "dismiss: invalid spec")
            // Without a spec, this event goes to the logger and the dialog stays open.
            EventData(430000).apply {
                requireEventLogger().onElementDetected(this)
            }
            return
        }
        // Does nothing if setDialog was never called or the dialog has already been collected.
        dialogRef?.get()?.dismiss()
    }

    open fun createView(context: Context): View? {
        contextRef = WeakReference(context)
        // Falls back to a full-size LinearLayout when there is no activity content, so inflate
        // still has a parent to build layout params from.
        val container = contentGroup ?: LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // attachToRoot is false, so the inflated view comes back unattached and the caller must
        // add it.
        return LayoutInflater.from(context)
            .inflate(getLayoutResId(), container, false)
    }

    abstract fun buildView(): View?

    fun getDrawableId(imageName: String?): Int {
        // Returns -1 when there is no context; getIdentifier returns 0 when no drawable has that
        // name.
        val context = contextRef?.get() ?: return -1
        return context.resources.getIdentifier(imageName, "drawable", context.packageName)
    }

    companion object {
        val TAG: String = AbstractOverlay::class.java.simpleName
    }

    /**
     * Overrides must call super so the dialog, the spec and the context are released; the
     * dismissed flag and the logger are kept.
     */
    @androidx.annotation.CallSuper
    open fun clearReferences() {
        dialogRef = null
        spec = null
        contextRef = null
    }
}
