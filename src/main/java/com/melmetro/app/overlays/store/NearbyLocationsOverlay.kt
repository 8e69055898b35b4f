/*
 * Shows a full-screen list of one chain's locations. Each row shows its address and its distance
 * from the user's current location. initialize must run before createView, because it fills the
 * lateinit chain and location fields and gets the distance calculator, router and account from
 * ScreenGlobals. createView sets the title, subscribes to the chain's LiveData and attaches the
 * adapter. onChanged copies and sorts the first list delivered, then unsubscribes. In the list,
 * the spec's own location is shown in blue and cannot be tapped; tapping any other row dismisses
 * the overlay and routes to that store's details screen.
 */
package com.melmetro.app.overlays.store

import analytics.EventData
import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.account.UserAccount
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.model.NearbyLocationsForChainManager
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.clipToRoundedOutline
import location.DistanceCalculator
import app.overlay6.AbstractOverlay
import app.sdk.SdkHolder
import app.feed.decoration.TileViewHolder

/**
 * The overlay observes the LiveData itself, so it can detach itself after the first delivery.
 */
class NearbyLocationsOverlay : AbstractOverlay(), Observer<List<BasicLocationInfoV2>> {
    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: LocationsAdapter? = null
    private lateinit var locationLiveData: LiveData<List<BasicLocationInfoV2>>
    /**
     * Stays uninitialized until onChanged runs, so getItemCount and onOverlayShown use
     * isInitialized to tell whether the list has arrived.
     */
    private lateinit var locations: MutableList<BasicLocationInfoV2>
    private lateinit var locationNotifier: DistanceCalculator
    private lateinit var urlDispatcher: DeepLinkRouter
    private lateinit var userAccount: UserAccount
    /**
     * Stays null when no SDK client exists, and then onChanged leaves the list unsorted.
     */
    private var userLocation: Location? = null
    /**
     * These three fields are assigned only when the spec is non-null; createView reads chainId and
     * chainName, so they must be set before it runs.
     */
    private lateinit var chainId: String
    private lateinit var chainName: String
    private lateinit var locationId: String

    // AbstractOverlay overrides

    override fun buildView(): View? {
        return rootView
    }

    override fun getLayoutResId(): Int {
        return com.melmetro.app.R.layout.nearby_locations_overlay
    }

    override fun getThemeResId(): Int {
        return com.melmetro.app.R.style.Theme_OverlayWithSlideInBottomAnimation
    }

    override fun initialize(screenGlobals: com.melmetro.app.application.ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
        val mutableSpec = this.spec
        mutableSpec?.verticalAlignType = 2
        // Only read the current location if the SDK client is available
        if (SdkHolder.getClient() != null) {
            userLocation = SdkHolder.getClient().locationManager.currentLocation
        }

        locationNotifier = screenGlobals.distanceCalculator
        val handler = screenGlobals.urlHandler
        // The router is created once here and reused by every row click.
        urlDispatcher = handler.createRouter()
        userAccount = screenGlobals.userAccount
        if (mutableSpec != null) {
            chainId = mutableSpec.chainId
            chainName = mutableSpec.chainName
            locationId = mutableSpec.locationId
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onOverlayShown(context: Context?, overlaySpec: OverlaySpec?) {
        // The observer is added in createView with observeForever, which has no lifecycle owner,
        // so it must be removed explicitly to avoid outliving the overlay; until the list has
        // arrived it stays attached and onChanged detaches it.
        if (::locations.isInitialized) {
            locationLiveData.removeObserver(this)
        }
        super.onOverlayShown(context, overlaySpec)
    }

    // Observer<List<BasicLocationInfoV2>>

    override fun onChanged(list: List<BasicLocationInfoV2>) {
        // Copies into a new ArrayList so that the sort below does not reorder the list held by the
        // LiveData.
        locations = ArrayList(list)
        // Detaches after the first value, so any later emissions for the chain are ignored.
        locationLiveData.removeObserver(this)

        // Without a user location the list stays in the order received.
        if (userLocation != null) {
            // Current location first, then the rest by distance
            locations.sortWith(compareBy<BasicLocationInfoV2>({ it.locationId != locationId }, { it.distanceFromLocation() }))
        }
        // adapter can still be null here: observeForever on a LiveData that already holds a value
        // delivers it at once, before createView assigns the adapter.
        adapter?.notifyDataSetChanged()
    }

    // Lifecycle

    override fun createView(context: Context): View? {
        rootView = super.createView(context) as ViewGroup
        val v = rootView
        if (v != null) {
            v.clipToRoundedOutline(16, true)
            val titleTextView = v.findViewById<TextView>(com.melmetro.app.R.id.title_text)
            if (titleTextView != null) {
                titleTextView.text = context.getString(com.melmetro.app.R.string.nearby_locations_overlay_title, chainName)
            }
        }
        // The LiveData is fetched by chain id, so chainId must already be set by initialize.
        locationLiveData = NearbyLocationsForChainManager.getLocationsForChain(chainId)
        locationLiveData.observeForever(this)
        // If the list was already delivered, the new adapter reads the sorted locations when it is
        // attached, so no notify call is needed.
        adapter = LocationsAdapter()
        val v2 = rootView
        // recyclerView stays null if the root or the recycler_view child is missing, and then no
        // rows are shown.
        recyclerView = if (v2 != null) {
            val rv = v2.findViewById<RecyclerView>(com.melmetro.app.R.id.recycler_view)
            if (rv != null) {
                rv.setAdapter(adapter)
            }
            rv
        } else {
            null
        }
        return rootView
    }

    override fun addCustomParams(clientLogRecordToUpdate: EventData) {
        super.addCustomParams(clientLogRecordToUpdate)
        val mutableSpec = this.spec
        // Adds the spec's chain id to the analytics record only when the spec and its chainId are
        // present.
        if (mutableSpec?.chainId != null) {
            clientLogRecordToUpdate.chainId = mutableSpec.chainId
        }
    }

    // Helpers

    fun BasicLocationInfoV2.distanceFromLocation(): Float {
        return locationNotifier.distanceFromLocation(
            userLocation,
            latitude.toDouble(),
            longitude.toDouble(),
        )
    }

    // Inner class

    private inner class LocationsAdapter : RecyclerView.Adapter<TileViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): TileViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(com.melmetro.app.R.layout.nearby_location_tile, parent, false)
            return TileViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Before onChanged has assigned locations there are no rows to show.
            if (!this@NearbyLocationsOverlay::locations.isInitialized) {
                return 0
            }
            val count = locations.size
            return count
        }

        override fun onBindViewHolder(
            holder: TileViewHolder,
            position: Int,
        ) {
            // This is only reached when getItemCount returned a positive size, so locations is
            // initialized.
            val v = locations[position]
            val context = holder.itemView.context
            val addressText = holder.findTextView(com.melmetro.app.R.id.address)
            if (addressText != null) {
                addressText.text = v.address
            }
            val distanceText = holder.findTextView(com.melmetro.app.R.id.distance)
            if (distanceText != null) {
                val distance = v.distanceFromLocation()
                val account = userAccount
                // The distance is formatted according to the user's account, not as a raw float.
                distanceText.text = NumberFormatter.formatDistance(distance.toDouble(), account)
            }
            // Both branches reset colors, clickability and the listener, because ViewHolders are
            // recycled. Otherwise a row that once showed the current location would keep its blue
            // color and stay disabled after being rebound to another entry.
            if (v.locationId == locationId) {
                val blueColor = context.getColor(com.melmetro.app.R.color.melmetroBlue)
                val addr = holder.findTextView(com.melmetro.app.R.id.address)
                if (addr != null) {
                    addr.setTextColor(blueColor)
                }
                val dist = holder.findTextView(com.melmetro.app.R.id.distance)
                if (dist != null) {
                    dist.setTextColor(blueColor)
                }
                holder.itemView.setClickable(false)
                holder.itemView.setEnabled(false)
                // Clears any listener left over from a previous bind of this holder.
                holder.itemView.setOnClickListener(null)
            } else {
                val blackColor = context.getColor(com.melmetro.app.R.color.black)
                val addr = holder.findTextView(com.melmetro.app.R.id.address)
                if (addr != null) {
                    addr.setTextColor(blackColor)
                }
                val dist = holder.findTextView(com.melmetro.app.R.id.distance)
                if (dist != null) {
                    dist.setTextColor(blackColor)
                }
                holder.itemView.setClickable(true)
                holder.itemView.setEnabled(true)
                // The lambda captures this bind's entry, so a click opens the location the row
                // shows now.
                holder.itemView.setOnClickListener { view ->
                    onLocationClicked(v, view)
                }
            }
        }

        private fun onLocationClicked(
            location: BasicLocationInfoV2,
            view: View,
        ) {
            // The overlay is dismissed before routing, so it does not stay on top of the details
            // screen.
            dismiss()
            val overlayInfo = mutableMapOf<String, String>()
            overlayInfo["location_id"] = location.locationId
            overlayInfo["location_name"] = location.name
            overlayInfo["chain_id"] = location.chainId
            overlayInfo["is_online_store"] = "0"
            // The store's id, name and chain id, plus the online-store flag, go into the link that
            // targets the details activity and store screen. The link is turned into a URI string
            // and handed to the router.
            val link = ScreenLink(DetailsActivity::class.java, StoreDetailsScreen::class.java, overlayInfo)
            val dispatcher = urlDispatcher
            dispatcher.handleUrl(link.toUriString())
        }
    }
}
