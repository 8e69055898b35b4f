/*
 * Runs a short walk-in problem report: one or two radio-button questions, plus a free-text address
 * when none was passed in, with a progress bar that counts answered steps. init must run before
 * createScreen, because it sets totalSteps from the screen parameters and captures the SDK
 * location and pending award codes. Answering the first group reveals the second group. Answering
 * the second group either completes the count or reveals the text field. Once currentStep reaches
 * totalSteps, the submit button appears after a short delay, and submitting packs device state and
 * the answers into one logged event; separately, every Foursquare location emission is sent to
 * analytics.
 */
package com.melmetro.app.more

import android.bluetooth.BluetoothAdapter
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.ixtaren.movement.CurrentLocation
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.EventLogger
import com.melmetro.app.location.foursquare.toMelmetroVisit
import com.melmetro.app.location.tracker.FourSquareLocationTracker
import com.melmetro.app.util.StringUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView

import analytics.EventData

import app.analytics.AnalyticsTracker
import app.dialog.FontCache
import app.sdk.SdkHolder

import androidx.annotation.Keep
import java.util.Date

import javax.inject.Inject

import androidx.core.content.PermissionChecker

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

@Keep
class ReportWalkinProblemScreen : ReportWalkinProblemScreenBase() {

    /**
     * Assigned in createScreen. Every later view lookup goes through it, so the handlers below
     * only work once createScreen has run.
     */
    private lateinit var mainView: View
    private var progressBar: ProgressBar? = null
    private var progressText: SKTextView? = null

    /**
     * Set to 2 when an address parameter is present and 3 when it is absent. It stays 0 when init
     * receives null params.
     */
    private var totalSteps = 0
    private var currentStep = 0

    /**
     * These flags make each section add to the progress only once, even if the user later changes
     * a choice.
     */
    private var firstGroupAnswered = false
    private var secondGroupAnswered = false
    private var hasTypedText = false

    private var reporter: EventLogger? = null

    private var chainId: String? = null
    private var locationId: String? = null
    private var locationAddress: String? = null
    private var location: Location? = null
    /**
     * Presence codes of the award requests still pending when init ran. They are sent unchanged
     * with the report.
     */
    private var pendingRequestIds: ArrayList<String?>? = null

    @Inject
    lateinit var fourSquareLocationTracker: FourSquareLocationTracker

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        reporter = screenGlobals.eventLogger

        // When there is no SDK client, location stays null and submitReport leaves out all
        // coordinate fields.
        if (SdkHolder.getClient() != null) {
            location = SdkHolder.getClient().locationManager.currentLocation
        }

        pendingRequestIds = ArrayList()
        val pendingAwards = screenGlobals.awardsManager.getPendingRequests()
        for (badge in pendingAwards) {
            pendingRequestIds?.add(badge.presenceCode)
        }

        if (params != null) {
            if (params["chain_id"] != null) {
                chainId = params["chain_id"]
            }
            if (params["location_id"] != null) {
                locationId = params["location_id"]
            }
            // The address decides the step count. With an address, the text section is skipped, so
            // the two radio answers alone complete the form.
            if (params["location_address"] != null) {
                locationAddress = params["location_address"]
                totalSteps = MAX_STEPS_WITH_ADDRESS
            } else {
                totalSteps = MAX_STEPS_WITHOUT_ADDRESS
            }
        }
    }

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setAppScreenTitle(R.string.report_walkin_prob_title)
        mainView = inflater.inflate(R.layout.report_walkin_problem_screen, null)
        progressBar = mainView.findViewById(R.id.progress_bar)
        // This has to happen after init, or the bar's maximum would not match the step count.
        progressBar?.max = totalSteps
        progressText = mainView.findViewById(R.id.progress_text)
        // On open this reads, for example, "0/3" when no address was given.
        progressText?.setText(currentStep.toString() + '/' + totalSteps)
        val typeface = FontCache.getTypeface(context, 6)
        val errorMessageItem = mainView.findViewById<RadioButton>(R.id.error_message_item)
        val nothingChangedItem = mainView.findViewById<RadioButton>(R.id.nothing_changed_item)
        val dontRememberItem = mainView.findViewById<RadioButton>(R.id.dont_remember_item)
        val notInStoreItem = mainView.findViewById<RadioButton>(R.id.not_in_store_item)
        val insideStoreEntranceItem = mainView.findViewById<RadioButton>(R.id.inside_store_entrance_item)
        val elsewhereInStoreItem = mainView.findViewById<RadioButton>(R.id.elsewhere_in_store_item)
        errorMessageItem?.setTypeface(typeface)
        nothingChangedItem?.setTypeface(typeface)
        dontRememberItem?.setTypeface(typeface)
        notInStoreItem?.setTypeface(typeface)
        insideStoreEntranceItem?.setTypeface(typeface)
        elsewhereInStoreItem?.setTypeface(typeface)
        // Only the label of this choice depends on the address. Its answer code in
        // getFirstGroupAnswer is 3 either way.
        if (!StringUtils.isNullOrEmpty(locationAddress)) {
            nothingChangedItem?.setText(getString(R.string.report_walkin_prob_no_change_answer))
        } else {
            nothingChangedItem?.setText(getString(R.string.report_walkin_prob_fab_error))
        }
        val firstGroup = mainView.findViewById<RadioGroup>(R.id.first_radio_group)
        firstGroup?.setOnCheckedChangeListener { group, _ -> onFirstGroupChecked(group) }

        logFoursquare()

        return mainView
    }

    private fun logFoursquare() {
        // Each value the tracker's flow emits becomes one analytics event. The event pairs the
        // Foursquare place id, confidence and venue name with this screen's locationId, for as
        // long as the coroutine keeps collecting.
        lifecycleScope.launch {
            fourSquareLocationTracker.getCurrentLocation().collect(object : FlowCollector<CurrentLocation> {
                override suspend fun emit(value: CurrentLocation) {
                    val fsqLocation = value.currentPlace.toMelmetroVisit()
                    AnalyticsTracker.logTapEvent("FSQ Walkin Trouble",
                        hashMapOf(
                            "fsq_location_id" to fsqLocation.foursquareLocationId,
                            "sk_location_id" to locationId,
                            "fsq_confidence" to fsqLocation.foursquareConfidence,
                            "fsq_venue_name" to fsqLocation.venue.name
                        ))
                }
            })
        }

    }

    /**
     * Example with totalSteps 2: the first answer shows 1/2, and the second shows 2/2 and
     * schedules the submit button 200 ms later on a Handler tied to the calling thread's looper.
     */
    private fun advanceProgress() {
        currentStep++
        progressBar?.progress = currentStep
        progressText?.text = currentStep.toString() + '/' + totalSteps
        if (currentStep == totalSteps) {
            Handler().postDelayed({
                showSubmitButton()
            }, SUBMIT_DELAY_MS.toLong())
        }
    }

    private fun showSecondSection() {
        val scrollView = mainView.findViewById<ScrollView>(R.id.scroll_view)
        val secondSection = mainView.findViewById<View>(R.id.second_section)
        secondSection?.visibility = View.VISIBLE
        // post delays the scroll until after layout, so bottom already includes the section that
        // was just made visible.
        scrollView?.post { scrollToBottomAfterSecondSection(scrollView) }
        val secondGroup = secondSection?.findViewById<RadioGroup>(R.id.second_radio_group)
        secondGroup?.setOnCheckedChangeListener { group, _ -> onSecondGroupChecked(group) }
    }

    private fun setupThirdSection() {
        val scrollView = mainView.findViewById<ScrollView>(R.id.scroll_view)
        // With an address, the second answer has already brought currentStep to totalSteps. The
        // text section then stays hidden and no listeners are attached to it.
        if (currentStep == totalSteps) {
            return
        }
        mainView.findViewById<View>(R.id.third_section)?.visibility = View.VISIBLE
        scrollView?.post { scrollToBottomAfterFirstSection(scrollView) }

        val editText = mainView.findViewById<EditText>(R.id.edit_text)
        editText?.setOnTouchListener { view, event -> onEditTouch(view, event) }
        editText?.setOnEditorActionListener { view, actionId, event -> onEditorAction(view, actionId, event) }
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // The free-text answer counts as one step while it holds non-blank text
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The first non-blank character adds a step. The return keeps the removal check
                // below from running in the same call.
                if (!hasTypedText) {
                    // The trim predicate drops every character up to and including space, so
                    // control characters count as blank too.
                    val text = s.toString().trim { it <= ' ' }
                    if (text.length != 0) {
                        hasTypedText = true
                        advanceProgress()
                        return
                    }
                }
                if (hasTypedText) {
                    val text = s.toString().trim { it <= ' ' }
                    // Clearing the field back to blank undoes the step, for example 3/3 back to
                    // 2/3, and hides the submit button again.
                    if (text.length == 0) {
                        hasTypedText = false
                        currentStep--
                        progressBar?.progress = currentStep
                        progressText?.text = currentStep.toString() + '/' + totalSteps
                        val submitButton = mainView.findViewById<View>(R.id.submit_button)
                        submitButton?.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * A passed-in address takes precedence. Otherwise whatever is in the text field is used, which
     * can be an empty string.
     */
    private fun getAddressText(): String? {
        return if (!StringUtils.isNullOrEmpty(locationAddress)) {
            locationAddress
        } else (mainView.findViewById<View>(R.id.edit_text) as EditText).text.toString()
    }

    /**
     * Maps the checked button to codes 2 to 4. When nothing is checked, checkedRadioButtonId is -1
     * and the result is null.
     */
    private fun getFirstGroupAnswer(): Int? {
        val firstGroup = mainView.findViewById<View>(R.id.first_radio_group) as RadioGroup
        return when (firstGroup.checkedRadioButtonId) {
            R.id.error_message_item -> 2
            R.id.nothing_changed_item -> 3
            R.id.dont_remember_item -> 4
            else -> null
        }
    }

    /**
     * Same mapping as the first group, here for where in the store the problem happened.
     */
    private fun getSecondGroupAnswer(): Int? {
        val secondGroup = mainView.findViewById<View>(R.id.second_radio_group) as RadioGroup
        return when (secondGroup.checkedRadioButtonId) {
            R.id.not_in_store_item -> 2
            R.id.inside_store_entrance_item -> 3
            R.id.elsewhere_in_store_item -> 4
            else -> null
        }
    }

    private fun submitReport() {
        val data = EventData(5016)
        data.setLocationId(locationId)
        data.setChainId(chainId)
        if (location != null) {
            data.setLat(location!!.latitude)
            data.setLng(location!!.longitude)
            data.setAccuracy(location!!.accuracy.toDouble())
            // The age in milliseconds between now and the fix time, narrowed to Int.
            data.setCoordAge((Date().time - location!!.time).toInt())
        }
        // -2: no permission, -1: no adapter, 1: enabled, 0: disabled
        val btleAdapter = BluetoothAdapter.getDefaultAdapter()
        val bluetoothPermissionStatus = PermissionChecker.checkSelfPermission(requireContext(), "android.permission.BLUETOOTH")
        // Only PermissionChecker's denied value of -1 maps to -2 here. A result of
        // PERMISSION_DENIED_APP_OP (-2) falls through to the adapter checks.
        if (bluetoothPermissionStatus == -1) {
            data.setBtleAntennaState(-2)
        } else if (btleAdapter == null) {
            data.setBtleAntennaState(-1)
        } else if (btleAdapter.isEnabled) {
            data.setBtleAntennaState(1)
        } else {
            data.setBtleAntennaState(0)
        }
        val locationManager = context?.getSystemService("location") as LocationManager
        val locationPermissionStatus = PermissionChecker.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION")
        // The raw PermissionChecker result is stored as is: 0 for granted, negative otherwise.
        data.setGpsPermissionStatus(locationPermissionStatus)
        data.setGpsOn(locationManager.isProviderEnabled("gps"))
        data.setPassiveLocationProviderOn(locationManager.isProviderEnabled("passive"))
        // Network status: 1 by default, 3 with the network provider on, 2 on Wi-Fi
        data.setNetworkStatus(1)
        // Order matters. The Wi-Fi check runs last, so an active Wi-Fi connection overrides the
        // network-provider value.
        if (locationManager.isProviderEnabled("network")) {
            data.setNetworkStatus(3)
        }
        val connectivityManager = context?.getSystemService("connectivity") as ConnectivityManager
        if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) {
            data.setNetworkStatus(2)
        }
        val audioManager = context?.getSystemService("audio") as AudioManager
        data.setMicEnabled(!audioManager.isMicrophoneMute)
        // Groups that were never answered are sent as null codes.
        data.setWalkinIssueProblemCode(getFirstGroupAnswer())
        data.setWalkinIssuePosition(getSecondGroupAnswer())
        data.setWalkinIssueAddress(getAddressText())
        // All collected fields go out as one event through the logger taken from screenGlobals in
        // init.
        data.setWalkinIssuePendingAwards(pendingRequestIds)
        reporter?.logEvent(data.values)
    }

    /**
     * Recolours every child on each change, so the button that was checked before turns grey
     * again. This expects every child of the group to be a RadioButton, since the cast throws
     * otherwise.
     */
    private fun colorRadioButtons(group: RadioGroup) {
        for (i in 0 until group.childCount) {
            val radioButton = group.getChildAt(i) as RadioButton
            if (radioButton.isChecked) {
                radioButton.setTextColor(getResourceColor(R.color.melmetroBlue))
            } else {
                radioButton.setTextColor(getResourceColor(R.color.gray_4_of_7))
            }
        }
    }

    /**
     * Both scroll helpers scroll to the ScrollView's own bottom edge. Only their callers differ.
     */
    private fun scrollToBottomAfterFirstSection(scrollView: ScrollView) {
        scrollView.smoothScrollTo(0, scrollView.bottom)
    }

    private fun scrollToBottomAfterSecondSection(scrollView: ScrollView) {
        scrollView.smoothScrollTo(0, scrollView.bottom)
    }

    /**
     * Touching the field makes it focusable again after Done or submit removed focus. Returning
     * false lets normal touch handling continue, such as placing the cursor.
     */
    private fun onEditTouch(view: View, event: MotionEvent): Boolean {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return false
    }

    /**
     * Done drops focusability so the field stops taking input. Returning false keeps the default
     * action handling.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            view.isFocusable = false
        }
        return false
    }

    /**
     * Colours update on every change, but progress and the second section only on the first
     * answer.
     */
    private fun onFirstGroupChecked(group: RadioGroup) {
        colorRadioButtons(group)
        if (!firstGroupAnswered) {
            firstGroupAnswered = true
            advanceProgress()
            showSecondSection()
        }
    }

    /**
     * Mirrors the first group: each change recolours, and only the first answer advances progress
     * and reaches setupThirdSection.
     */
    private fun onSecondGroupChecked(group: RadioGroup) {
        colorRadioButtons(group)
        if (!secondGroupAnswered) {
            secondGroupAnswered = true
            advanceProgress()
            setupThirdSection()
        }
    }

    /**
     * The click listener is attached only at this point, so the button does nothing before every
     * step is answered.
     */
    private fun showSubmitButton() {
        val submitButton = mainView.findViewById<SKButton>(R.id.submit_button)
        submitButton?.setOnClickListener { onSubmitClicked(it) }
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * Each click logs a report and then overlays the success layout. The close button's listener
     * is only attached after the report is logged.
     */
    private fun onSubmitClicked(view: View) {
        hideKeyboard()
        mainView.findViewById<View>(R.id.edit_text)?.isFocusable = false
        submitReport()
        mainView.findViewById<View>(R.id.submit_success_layout)?.visibility = View.VISIBLE
        mainView.findViewById<View>(R.id.close_button)?.setOnClickListener { onCloseClicked(it) }
    }

    /**
     * popScreen leaves the report screen.
     */
    private fun onCloseClicked(view: View) {
        popScreen()
    }

    companion object {
        /**
         * Delay in milliseconds before the submit button appears, and the step counts used for the
         * progress bar.
         */
        const val SUBMIT_DELAY_MS = 200
        const val MAX_STEPS_WITH_ADDRESS = 2
        const val MAX_STEPS_WITHOUT_ADDRESS = 3
    }
}
