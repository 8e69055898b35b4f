/*
 * Abstract base for tab screens, where subclasses build the content view and read their params,
 * and this class handles refresh, analytics and back navigation. onCreateView first calls
 * createContentView, then wires pull-to-refresh to swipeRefreshLayout and activates the event
 * logger. onResume records when the tab became visible. onPause logs a duration event from that
 * time and resets it to zero, so each resume produces at most one duration event. addLogFields
 * adds the tab name and origin screen and element to every log record, and onBackPressed can send
 * the user to a screen named in the params.
 */
package com.melmetro.app.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsTracker
import analytics.EventData
import app.screen.registry.ScreenRegistry
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.widget.SKSwipeRefreshLayout
import kotlin.jvm.Transient

/**
 * Base class for top-level tab screens.
 * Provides pull-to-refresh, tab-view tracking, and origin screen/element
 * logging.
 */
abstract class BaseTabScreen : AppScreen(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Skipped by Java serialization because it holds a view; a subclass must assign it inside
     * createContentView for refresh to be wired.
     */
    @Transient
    @JvmField var swipeRefreshLayout: SKSwipeRefreshLayout? = null

    /**
     * Copied as-is, including null, onto every record passed through addLogFields.
     */
    @JvmField var originScreen: Int? = null
    @JvmField var originElement: Int? = null
    @JvmField var tabName: String? = null
    @JvmField var displayStartTime = 0L

    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    abstract fun handleScreenParams(screenGlobals: ScreenGlobals, params: Map<String, String>?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // swipeRefreshLayout is read only after createContentView returns, so a layout assigned
        // later never gets the listener, the enabled flag or the spinner offset.
        val view = createContentView(inflater, container, savedInstanceState).apply {
            swipeRefreshLayout?.apply {
                isEnabled = true
                setOnRefreshListener(this@BaseTabScreen)
                // The spinner's resting position comes from getRefreshOffset, in dips, converted
                // to pixels with the screen's context; by default that is
                // TabScreenConstants.DEFAULT_REFRESH_OFFSET.
                setProgressViewEndTarget(
                    false, FrameConfigurator.dipsToPixels(getRefreshOffset(), this@BaseTabScreen.context)
                )
            }
            getEventLogger()?.activate()
        }
        return view
    }

    /*
     * Child classes can override this to change the y position of spinner
     */
    open fun getRefreshOffset(): Int = TabScreenConstants.DEFAULT_REFRESH_OFFSET

    fun getTabName() = tabName

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        handleScreenParams(screenGlobals, params)
    }

    fun setOriginElement(originElement: Int?) {
        this.originElement = originElement
    }

    fun setOriginScreen(originScreenEnum: Int?) {
        this.originScreen = originScreenEnum
    }

    fun setTabName(tabName: String?) {
        this.tabName = tabName
    }

    fun stopRefreshing() {
        swipeRefreshLayout?.setRefreshing(false)
    }

    /**
     * Only the three listed tab names send a screen view; any other name, or a null name, logs
     * nothing.
     */
    fun trackTabView() {
        tabName?.let {
            when (it) {
                "nearby" -> AnalyticsTracker.logScreenView("Nearby Tab")

                "online" -> AnalyticsTracker.logScreenView("Online Tab")

                "browse" -> AnalyticsTracker.logScreenView("Discover Tab")
            }
        }
    }

    private fun populateLogRecord(clientLogRecordToUpdate: EventData) {
        tabName?.let { clientLogRecordToUpdate.setTabContextName(it) }
    }

    /**
     * The redirect happens only if the params name a screen that ScreenRegistry resolves and the
     * host is HomeActivity; in every other case the default back handling runs.
     */
    override fun onBackPressed(): BackPressedState? {
        getParams()?.let {
            val targetScreen = it[TabScreenConstants.BACK_TARGET_SCREEN_PARAM]
            if (targetScreen != null) {
                val screen = ScreenRegistry.getInstance().getScreenClass(targetScreen)
                val activity = getBaseActivity()
                if (screen != null && activity is HomeActivity) {
                    goToScreen(screen, null)
                    // Tells the caller the back press was handled by the redirect, so no normal
                    // back step follows.
                    return BackPressedState.DONT_GO_BACK
                }
            }
        }
        return super.onBackPressed()
    }

    override fun addLogFields(clientLogRecord: EventData) {
        super.addLogFields(clientLogRecord)
        populateLogRecord(clientLogRecord)
        clientLogRecord.setOriginScreen(originScreen)
        clientLogRecord.setOriginElement(originElement)
    }

    @androidx.annotation.CallSuper
    public override fun onResume() {
        // Stamped before super.onResume, so the duration measured in onPause includes the base
        // class's resume work.
        displayStartTime = System.currentTimeMillis()

        tabName?.let {
            AnalyticsTracker.newRelic.recordBreadcrumb("Display $it")
        }

        trackTabView()
        super.onResume()
    }

    @androidx.annotation.CallSuper
    public override fun onPause() {
        super.onPause()
        tabName?.let {
            // A zero start time means the duration was already logged since the last resume, so a
            // repeated pause logs nothing.
            if (displayStartTime > 0) {
                val eventData = EventData()
                // Fills the record through populateLogRecord, so the tab context name is set on the
                // duration event too.
                populateLogRecord(eventData)
                // The elapsed milliseconds are narrowed to Int before they are stored on the
                // event.
                eventData.setAction(110)
                eventData.setDurationMs((System.currentTimeMillis() - displayStartTime).toInt())
                displayStartTime = 0
                getEventLogger()?.logEvent(eventData)
            }
        }
    }
}
