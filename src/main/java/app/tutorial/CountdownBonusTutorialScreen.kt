/*
 * Shows the countdown bonus tutorial for one store and lets the user report a problem with it.
 * init must run before onCreateView. It takes the managers from ScreenGlobals, reads chain_id and
 * location_id, and snapshots the store's current feed state. onCreateView then uses that snapshot
 * to decide whether to show the limit-reached notice and the report button. Clicking the report
 * button routes to the report-problem screen and logs an event with device location, Bluetooth,
 * GPS, network, microphone and pending-award state.
 */
package app.tutorial

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.awards.AwardsManager
import com.melmetro.app.logging.ImpressionLogTracker
import com.melmetro.app.model.StoreDetailsManagerV2
import com.melmetro.app.model.TileFeedState
import com.melmetro.app.more.ReportWalkinProblemScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.app.store.CountdownBonusViewModel
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.FeatureFlagHelper
import app.databinding.Walkins101ScreenBinding
import analytics.EventData
import java.util.Date
import androidx.core.content.PermissionChecker

class CountdownBonusTutorialScreen : AppScreen() {

    private var binding: Walkins101ScreenBinding? = null
    private var viewModel: CountdownBonusViewModel? = null
    /**
     * This is the snapshot taken in init. It stays null when either id is missing or the live data
     * has no value yet, and then both the limit notice and the report button stay hidden.
     */
    private var storeDetails: TileFeedState? = null
    private var chainId: String? = null
    private var locationId: String? = null
    private lateinit var awardsManager: AwardsManager
    private lateinit var urlDispatcher: DeepLinkRouter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        setAppScreenTitle(R.string.countdown_bonus_tutorial_screen_title)
        binding = Walkins101ScreenBinding.inflate(inflater, container, false).also {
            it?.lifecycleOwner = this
        }

        viewModel = ViewModelProvider(this).get(CountdownBonusViewModel::class.java)
        viewModel?.setEventLogger(getEventLogger())
        binding?.let {
            it.lifecycleOwner = this
            it.countdownBonusViewModel = viewModel
            // The notice is hidden by default and made visible only when the snapshot meets the
            // condition below.
            it.limitReachedContainer.visibility = View.GONE

            // The notice needs all three: a retry count of exactly 5, a non-blank subtitle and a
            // positive priority. For example, priority 3 selects the plural form for 3 and formats
            // 3 into the subheader.
            storeDetails?.let { storeDetailsValue ->
                if (storeDetailsValue.retryCount == 5 && !storeDetailsValue.subtitle.isNullOrBlank() && storeDetailsValue.priority > 0) {
                    it.limitReachedHeader.text =
                        getString(R.string.countdown_bonus_tutorial_screen_limit_header, storeDetailsValue.subtitle)

                    it.limitReachedSubheader.text =
                        resources.getQuantityString(
                            R.plurals.countdown_bonus_tutorial_screen_limit_subheader,
                            storeDetailsValue.priority,
                            storeDetailsValue.priority
                        )

                    it.limitReachedContainer.visibility = View.VISIBLE
                }
            }

            it.howToStep1Header.text = getString(R.string.countdown_bonus_tutorial_screen_step_section_header, 1)
            it.howToStep2Header.text = getString(R.string.countdown_bonus_tutorial_screen_step_section_header, 2)
            it.howToStep3Header.text = getString(R.string.countdown_bonus_tutorial_screen_step_section_header, 3)
            // The description embeds the kick amount read from CountdownBonusStore at creation
            // time.
            it.countdownTimerExpanded.countdownDescription.text =
                getString(
                    R.string.countdown_bonus_tutorial_screen_view_description,
                    CountdownBonusStore.getWalkinKickAmount()
                )
        }

        // This runs after the binding exists, since it configures the button on that binding.
        updateReportButton()
        return binding?.root!!
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        this.awardsManager = screenGlobals.awardsManager
        this.urlDispatcher = screenGlobals.urlHandler.createRouter()

        params?.let {
            chainId = params["chain_id"]
            locationId = params["location_id"]
        }

        // Local copies let the compiler smart-cast the mutable fields to non-null.
        val chainId = chainId
        val locationId = locationId
        if (chainId != null && locationId != null) {
            // Only the live data's current value is read, so later updates do not reach this
            // screen.
            storeDetails = StoreDetailsManagerV2.getLiveData(chainId, locationId, false).value
        }
    }

    private fun onReportProblemClick(view: View) {
        // Values can be null when init received no ids or no store snapshot.
        val params = HashMap<String, String?>()
        params["chain_id"] = chainId
        params["location_id"] = locationId
        params["location_address"] = storeDetails?.label

        val link = ScreenLink(DetailsActivity::class.java, ReportWalkinProblemScreen::class.java, params)
        // The link is dispatched through the router created in init, and only then is the
        // diagnostic event sent.
        urlDispatcher.handleUrl(link.toUriString())
        sendLocationEvent()
    }

    private fun sendLocationEvent() {
        // Without an attached context, nothing is logged.
        val context = context ?: return

        val event = EventData(279, 78)
        event.locationId = locationId
        event.chainId = chainId
        event.walkinIssueAddress = storeDetails?.label

        val location = SdkHolder.getClient().locationManager.currentLocation

        if (location != null) {
            event.lat = location.latitude
            event.lng = location.longitude
            event.accuracy = location.accuracy.toDouble()
            // This is the age of the fix in milliseconds; a fix taken 1500 ms ago gives 1500.
            event.coordAge = (Date().time - location.time).toInt()
        }
        // Antenna state: -2 without permission, -1 without an adapter, 1 when on, 0 when off.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Only a result of -1 counts as missing permission here. Any other result goes on to the
        // adapter checks.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == -1) {
            event.btleAntennaState = -2
        } else if (bluetoothAdapter == null) {
            event.btleAntennaState = -1
        } else if (bluetoothAdapter.isEnabled) {
            event.btleAntennaState = 1
        } else {
            event.btleAntennaState = 0
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        event.gpsPermissionStatus = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        event.gpsOn = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        event.passiveLocationProviderOn = locationManager.isProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER)

        // Network status: 1 by default, 3 with the network provider, 2 on Wi-Fi.
        event.networkStatus = 1
        // Wi-Fi is checked afterwards and overrides this, so with the network provider on and a
        // Wi-Fi connection the status ends as 2.
        if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            event.networkStatus = 3
        }

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // With no active network the capabilities are null, and the status stays 1 or 3.
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                event.networkStatus = 2
            }
        }

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        event.micEnabled = !audioManager.isMicrophoneMute

        // One presence code is added per visible location request, and the list stays empty when
        // there are none.
        event.walkinIssuePendingAwards = arrayListOf()

        for (awardWrapper in awardsManager.visibleLocationRequests) {
            event.walkinIssuePendingAwards.add(awardWrapper.presenceCode)
        }

        getEventLogger().onElementDetected(event)
    }

    private fun updateReportButton() {
        // The button appears only when there is a store snapshot with rows and the feature flag is
        // on; otherwise it is hidden.
        if (storeDetails != null && (storeDetails?.rows ?: 0) > 0 && FeatureFlagHelper.isReportWalkinProblemButtonEnabled()) {

            // The impression tracker for this screen is set on the logger before the button is
            // bound with its impression event.
            getEventLogger().coordinator = ImpressionLogTracker(this)
            binding?.russellButton?.let { button ->
                button.visibility = View.VISIBLE
                button.setOnClickListener { view -> onReportProblemClick(view) }
                val impressionData = EventData(279, 3)
                impressionData.locationId = locationId
                impressionData.chainId = chainId
                impressionData.walkinIssueAddress = storeDetails?.label
                button.bindElement(impressionData, getEventLogger(), null)
            }
        } else {
            binding?.russellButton?.visibility = View.GONE
        }
    }
}
