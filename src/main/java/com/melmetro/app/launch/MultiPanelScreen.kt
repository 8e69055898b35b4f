package com.melmetro.app.launch

import android.content.res.Resources
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Scene
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.melmetro.app.R
import com.melmetro.app.application.ScreenDrawTracker
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.controllers.BasePanelController
import com.melmetro.app.controllers.EmailPanelController
import com.melmetro.app.controllers.FirstNamePanelController
import com.melmetro.app.controllers.PanelControllerCallback
import com.melmetro.app.controllers.PasswordPanelController
import com.melmetro.app.controllers.PreferenceStore
import com.melmetro.app.controllers.RegistrationPickerController
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.SKAssertion
import com.melmetro.app.widget.SKTextView
import analytics.EventData
import app.injection.ImageTextScreen
import org.json.JSONArray
import org.json.JSONException
import java.net.URLDecoder

/**
 * Template screen that shows a sequence of panels below a top image and text.
 */
internal class MultiPanelScreen : ImageTextScreen(), View.OnClickListener, PanelControllerCallback,
    PreferenceStore {

    /**
     * Model class that keeps the information about a panel.
     */
    private class Panel(
        val panelType: Int,
        val subtitleText: String,
        val controllerInstance: BasePanelController
    )

    private lateinit var constraintLayout : ConstraintLayout
    private lateinit var backArrow        : ImageView
    private lateinit var subtitleTextView : SKTextView
    private lateinit var topLayout        : ConstraintLayout
    private lateinit var bottomLayout     : ConstraintLayout

    private var topLayoutHeight : Int = 0   // min height of the top view to make sure we have the same amount of empty space

    private var panels : ArrayList<Panel>? = null // Should be initialized at onCreateView
    private var currentPanel : Int = 0
    private var buttonUrl : String? = null  // Should be initialized in readParams
    private var panelParams : MutableMap<String, String?>? = null  // Should be initialized in readParams
    private var transitioning = false

    //region onCreateView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.template_multi_panel_screen, container, false)

        constraintLayout = view.findViewById(R.id.template_multi_panel_screen_layout)
        backArrow = constraintLayout.findViewById(R.id.back_arrow)
        backArrow.setOnClickListener(this)

        topLayout = view.findViewById(R.id.top_part)
        mainImageView = topLayout.findViewById(R.id.main_image)
        progressBar = view.findViewById(R.id.image_loading_spinner)
        mainTextView = topLayout.findViewById(R.id.main_text)
        subtitleTextView = topLayout.findViewById(R.id.subtitle_text)

        bottomLayout = constraintLayout.findViewById(R.id.nested_layout)
        // The click listener is needed so that taps on the bottom area reach onClick, which
        // cancels draw tracking.
        bottomLayout.setOnClickListener(this)

        val mainText = screenText
        if (mainText != null) {
            // Text longer than 50 characters, for example 51, uses an 18sp size.
            if (mainText.length > 50) {
                // When the text is too long, we should scale down the text size.
                mainTextView.textSize = 18f
            }
            mainTextView.text = mainText
        }

        val drawnEvent = EventData(490002)
        drawnEvent.setScreenName(screenName)
        drawnEvent.setFlowId(flowId)
        ScreenDrawTracker.setClientLogRecord(drawnEvent)
        ScreenDrawTracker.startEvent(490002)

        loadImage()

        // A missing "screen_panels" parameter is decoded as an empty string. An unparsable value
        // leaves panels empty, and no panel is rendered below.
        val screenPanelsString = URLDecoder.decode(getParams()?.get("screen_panels") ?: "")
        loadPanels(screenPanelsString)

        // Render the first panel
        panels?.getOrNull(0)?.controllerInstance?.buildLayout(bottomLayout)
        subtitleTextView.text = panels?.getOrNull(0)?.subtitleText

        return view
    }
    //endregion

    fun shouldHandleBack(): Boolean {
        return false
    }

    fun isPanelScreen(): Boolean {
        return true
    }

    /**
     * Load the panels from the JSONArray into the `panels` ArrayList.
     */
    private fun loadPanels(screenPanelsString: String) {
        panels = ArrayList()
        val screenPanelsArray: JSONArray
        try {
            // If the JSON is invalid, panels stays an empty list and no panel is rendered.
            screenPanelsArray = JSONArray(screenPanelsString)
        } catch (e: JSONException) {
            SKAssertion.assertTrue(false, "Invalid screen_panels JSON")
            return // TODO: handle this! At least Assert
        }

        // Create a model for panel and add it to the panels ArrayList.
        for (i in 0 until screenPanelsArray.length()) {
            try {
                val jsonObj = screenPanelsArray.getJSONObject(i)

                val panelType = jsonObj.getInt("panel_type")
                val subtitleText = jsonObj.getString("panel_text")

                // Every key of the entry, including panel_type and panel_text, is passed through
                // to the controller.
                val panelParamsHashMap = HashMap<String, Any>()
                val keys = jsonObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObj[key]
                    panelParamsHashMap[key] = value
                }
                val context = context
                // The screen is passed twice, once as PanelControllerCallback and once as
                // PreferenceStore, so controllers can report completion and share values with each
                // other through panelParams.
                val panelController: BasePanelController? = when (panelType) {
                    0 -> RegistrationPickerController(screenGlobals, getEventLogger(), panelParamsHashMap, baseActivity, context, this, this)
                    1 -> EmailPanelController(screenGlobals, getEventLogger(), panelParamsHashMap, baseActivity, context, this, this)
                    2 -> PasswordPanelController(screenGlobals, getEventLogger(), panelParamsHashMap, baseActivity, context, this, this)
                    4 -> FirstNamePanelController(screenGlobals, getEventLogger(), panelParamsHashMap, baseActivity, context, this, this)
                    else -> {
                        // Types 0, 1, 2 and 4 map to controllers, and any other value is asserted
                        // on. Entries that are dropped, whether for an unknown type, a missing key
                        // or a JSONException, shift later panels down one index.
                        SKAssertion.assertTrue(false, "Unsupported panelType")
                        null
                    }
                }
                SKAssertion.assertTrue(panelController != null, "panelController should not be null")
                if (panelController != null) {
                    panels?.add(Panel(panelType, subtitleText, panelController))
                }
            } catch (e: JSONException) {
                // TODO: change to better error handling
            }

        }
    }

    /**
     * Called when the current panel is done: moves on to the next panel, or finishes after the last one.
     */
    override fun onFlowDismissed() {
        if (transitioning) {
            return
        }
        // When the last panel is done there is no slide. The flow hands off to onAuthenticated
        // instead. With one panel, 0 + 1 == 1 authenticates at once. With an empty list, 0 + 1
        // never equals 0, so execution falls through to a slide.
        if (panels != null &&
            currentPanel + 1 == panels!!.size) { // This is the last panel, so authenticate.
            onAuthenticated()
            return
        }

        // Slide to the next panel.
        transitioning = true
        animateSubtitleChange(currentPanel + 1)
        // Only the first forward move shrinks the image, records the top height and shows the back
        // arrow. Later panels keep the compact header.
        if (currentPanel == 0) {    // move from panel_one to panel_two
            shrinkTopImage()
            applyTopLayoutHeight(true)
            backArrow.visibility = View.VISIBLE
        }
        slideOutLeftPanel()
    }

    /**
     * Fade out the old subtitle, and then change the subtitle and fade in with the new subtitle.
     */
    private fun animateSubtitleChange(subtitlePosition: Int) {
        val fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // subtitlePosition is captured when the call is made, so the text shown matches
                // the target panel even though currentPanel changes later.
                subtitleTextView.text = panels?.get(subtitlePosition)?.subtitleText // Change subtitle text
                val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
                // Both fades last 300ms, so the subtitle swap takes about 600ms in total.
                fadeInAnimation.duration = 300
                subtitleTextView.startAnimation(fadeInAnimation)
            }
        })
        fadeOutAnimation.duration = 300
        subtitleTextView.startAnimation(fadeOutAnimation)
    }

    /**
     * Set or update the min height of topLayout.
     * Store the current height of topLayout first if |shouldMeasureTopLayout| is true.
     * Otherwise just apply the existing `topLayoutHeight`
     * (which is 0 if it was never set).
     */
    private fun applyTopLayoutHeight(shouldMeasureTopLayout: Boolean) {
        if (shouldMeasureTopLayout) {  // measure the height of the layout
            // The height is read before shrinkTopImage's transition has resized anything.
            // minHeight then holds the top area at its first-panel height until the slide-out
            // ends, so the bottom panel does not jump upward mid-animation.
            topLayoutHeight = topLayout.height
        }
        topLayout.minHeight = topLayoutHeight
    }

    /**
     * Shrink the top image when the user moved from panel_one to panel_two.
     */
    private fun shrinkTopImage() {
        val constraintSet = ConstraintSet()
        // Convert from Dp to pixels
        val shrinkPixelSize = (90 * Resources.getSystem().displayMetrics.density).toInt()
        constraintSet.clone(topLayout)
        constraintSet.constrainWidth(R.id.main_image, shrinkPixelSize)
        constraintSet.constrainHeight(R.id.main_image, shrinkPixelSize)
        constraintSet.applyTo(topLayout)
        TransitionManager.go(Scene(constraintLayout), AutoTransition())
    }

    /**
     * Slide the panel out to the left and call slideToNextPanel() when the animation is done.
     */
    private fun slideOutLeftPanel() {
        val slideOutLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left)
        slideOutLeftAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Tested before slideToNextPanel increments currentPanel, so 0 still means leaving
                // the first panel. The top area is then released to fit the smaller image.
                if (currentPanel == 0) {    // move from panel_one to panel_two
                    clearTopLayoutMinHeight()
                }
                slideToNextPanel()
            }
        })
        bottomLayout.startAnimation(slideOutLeftAnimation)
    }

    private fun slideToNextPanel() {
        panels?.get(currentPanel)?.controllerInstance?.view?.visibility = View.GONE
        panels?.get(currentPanel + 1)?.controllerInstance?.view?.visibility = View.VISIBLE
        panels?.get(currentPanel + 1)?.controllerInstance?.buildLayout(bottomLayout)

        val slideInRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right)
        slideInRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Advancing currentPanel only here keeps every index used during the slide
                // pointing at the panel being left. The transitioning flag stays set until this
                // point, so back presses and further onFlowDismissed calls are ignored mid-slide.
                currentPanel++  // Should be after the animation ends
                transitioning = false
            }
        })
        bottomLayout.startAnimation(slideInRightAnimation)
    }

    /**
     * Clear the `minHeight` of topLayout
     * so that the top image takes only the space it needs.
     */
    private fun clearTopLayoutMinHeight() {
        topLayout.minHeight = 0
    }

    /**
     * Slide back to the previous panel, if there is one and no transition is running.
     */
    private fun goToPreviousPanel(): Boolean {
        if (transitioning) {
            return false
        }
        if (currentPanel == 0) {
            return false  // not sliding back
        }
        transitioning = true

        val backEvent = EventData(317, 25)
        backEvent.setPanel(panels?.get(currentPanel)?.panelType)
        getEventLogger().logRecord(backEvent)

        // Slide back to the previous panel.
        animateSubtitleChange(currentPanel - 1)
        slideOutRightPanel()

        // Read before the decrement in slideToPreviousPanel. Leaving panel 1 lands on panel 0,
        // which has no previous panel, so the arrow is hidden.
        if (currentPanel == 1) {
            backArrow.visibility = View.GONE
        }
        return true
    }

    private fun slideOutRightPanel() {
        val slideOutRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right)
        slideOutRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // currentPanel is still the panel being left here, so 1 means returning to the
                // first panel.
                if (currentPanel == 1) {    // move from panel_two to panel_one
                    // Preserve minHeight for topLayout for potential later transition
                    // to panel_two
                    applyTopLayoutHeight(false)
                }
                slideToPreviousPanel()
            }
        })
        bottomLayout.startAnimation(slideOutRightAnimation)
    }

    private fun slideToPreviousPanel() {
        val currentPanelView = panels?.get(currentPanel)?.controllerInstance?.view
        if (currentPanelView != null) {
            currentPanelView.visibility = View.GONE
            // Removing the child at index currentPanel assumes each buildLayout call appended one
            // child in panel order. Going back therefore drops the view for the panel being left,
            // and moving forward again builds it afresh.
            bottomLayout.removeViewAt(currentPanel)
        }
        panels?.get(currentPanel - 1)?.controllerInstance?.view?.visibility = View.VISIBLE
        panels?.get(currentPanel - 1)?.controllerInstance?.logViewed()

        val slideInLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left)
        slideInLeftAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if (currentPanel == 1) {    // move from panel_two to panel_one
                    expandTopImage()
                }
            }
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // currentPanel should update after the animation ends
                currentPanel--
                transitioning = false
            }
        })
        bottomLayout.startAnimation(slideInLeftAnimation)
    }

    /**
     * Expand the top image when the user moved from panel_two to panel_one.
     */
    private fun expandTopImage() {
        val constraintSet = ConstraintSet()
        // Convert from Dp to pixels
        val expandedPixelSize = (136 * Resources.getSystem().displayMetrics.density).toInt()

        constraintSet.clone(topLayout)
        constraintSet.constrainWidth(R.id.main_image, expandedPixelSize)
        constraintSet.constrainHeight(R.id.main_image, expandedPixelSize)
        constraintSet.applyTo(topLayout)
        TransitionManager.go(Scene(constraintLayout), AutoTransition())
    }

    /**
     * Authenticate when the user successfully passes all panels (via [onFlowDismissed]).
     */
    override fun onAuthenticated() {
        // Setting transitioning and never clearing it blocks further panel changes and back
        // navigation while the URL dispatch takes over.
        transitioning = true

        screenGlobals.urlHandler.createRouter().handleUrl(buttonUrl)
    }   // TODO: set user information once login is complete

    override fun onClick(view: View) {
        // Any click on the screen cancels the draw-timing event started in onCreateView.
        ScreenDrawTracker.cancelEvent(490002)
        if (view === backArrow) {
            goToPreviousPanel()
        }
    }

    override fun onDestroy() {
        panels?.forEach { it.controllerInstance.release() }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Only the visible panel's controller is restarted on resume.
        panels?.getOrNull(currentPanel)?.controllerInstance?.onStart()
    }

    //region screen life cycle
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        // The base class reads the shared params before the screen-specific ones.
        super.init(screenGlobals, params)  // Should always be first
        buttonUrl = params?.get("button_url")
        // panelParams starts empty here. Until readParams runs, put, get and remove do nothing or
        // return null.
        panelParams = HashMap() // Used for passing extra parameters to the panels
    }

    /**
     * This function handles the back button behavior.
     */
    override fun onBackPressed(): AppScreen.BackPressedState? {
        // Back either slides to the previous panel or is ignored mid-transition. Otherwise the
        // activity handles back.
        return if (transitioning || goToPreviousPanel()) { // goToPreviousPanel() returns true if it slides back to a previous panel.
            AppScreen.BackPressedState.DONT_GO_BACK
        } else {
            AppScreen.BackPressedState.PERFORM_ACTIVITY_BACK
        }
    }

    override fun put(key: String, value: String?) {
        panelParams?.put(key, value)
    }

    override operator fun get(key: String?): String? {
        return panelParams?.get(key)
    }

    override fun remove(key: String?) {
        panelParams?.remove(key)
    }
    //endregion
}
