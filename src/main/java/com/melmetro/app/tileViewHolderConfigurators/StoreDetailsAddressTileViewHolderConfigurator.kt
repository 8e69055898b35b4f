/*
 * Binds a store address row. Affiliate tiles are hidden. Other tiles have their subtitle split
 * into two address lines, a distance from the device's last known location, a row click carrying
 * the store coordinates and, behind a feature flag, a chain favorite checkbox whose changes are
 * saved and logged. Construction starts collecting the location flow in the screen's lifecycle
 * scope into a shared field. Each bind reads that field, so the distance reflects only locations
 * received before that bind. bindImage loads the chain logo cropped to a circle, and recycling
 * clears it.
 */
package com.melmetro.app.tileViewHolderConfigurators

import analytics.EventData
import android.location.Location
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.melmetro.app.R
import com.melmetro.app.account.UserAccount
import com.melmetro.app.database.chainInfo.ChainInfo2
import com.melmetro.app.database.chainInfo.ChainInfoManager
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.Affiliate
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.widget.UserEventFrameLayout
import com.melmetro.common.location.GeoMath
import com.melmetro.common.location.LocationRepository
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.launch
import app.feed.decoration.TileViewHolder

class StoreDetailsAddressTileViewHolderConfigurator(
    private val locationRepository: LocationRepository,
    screen: AppScreen?,
    private val userAccount: UserAccount,
) : TileViewHolderConfigurator() {

    /**
     * Held weakly so the configurator does not keep the screen alive; the click objects receive
     * this reference, not the screen.
     */
    private val screenRef: WeakReference<AppScreen> = WeakReference<AppScreen>(screen)
    /**
     * Written by the collector started in init and read in bindAddressFields. It stays null until
     * a non-null location arrives, and it stays null permanently when no screen was given.
     */
    private var lastLocation: Location? = null

    init {
        // A null screen starts no collection. Otherwise the coroutine is cancelled along with the
        // screen's lifecycle scope.
        screen?.let { currentScreen ->
            currentScreen.lifecycleScope.launch {
                locationRepository.lastLocationFlow().collect { location ->
                    if (location != null) {
                        lastLocation = location
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.store_details_address_row
    }

    override fun bindImage(viewHolder: TileViewHolder, tileInfo: TileInfoV2?) {
        if (tileInfo == null) {
            return
        }

        val chainLogoView: ImageView = viewHolder.findImageView(
            R.id.chain_logo_image
        )

        // CHAIN_LOGO_SIZE is in dips; the logo is decoded as a bitmap at that pixel size,
        // center-cropped, then cut to a circle.
        val targetSize: Int = FrameConfigurator.viewDipsToPixels(
            CHAIN_LOGO_SIZE,
            chainLogoView
        )

        GlideApp.with(viewHolder.itemView)
            .asBitmap()
            .load(tileInfo.chainImageUrl)
            .override(targetSize)
            .transforms(
                CenterCrop(),
                CircleCrop()
            )
            .into(chainLogoView)
    }

    override fun onViewRecycled(viewHolder: TileViewHolder) {
        clearImage(
            viewHolder,
            R.id.chain_logo_image
        )
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        // Affiliate tiles are only hidden; none of the fields, listeners or logging below are
        // bound for them.
        if (Affiliate.isAffiliate(tileInfo)) {
            viewHolder.itemView.visibility = View.GONE
        } else {
            viewHolder.itemView.visibility = View.VISIBLE
            setFullSpan(viewHolder)
            val thumbnailView: ImageView = viewHolder.findImageView(
                R.id.chain_logo_image
            )
            // The logo is cleared so a reused holder shows nothing until bindImage loads the new
            // chain's image.
            thumbnailView.setImageDrawable(null)

            bindAddressFields(viewHolder, tileInfo)
            bindFavoriteCheckbox(viewHolder, tileInfo)
        }
    }

    /**
     * All three fields are made visible on every bind, even when their text is left unchanged.
     */
    fun bindAddressFields(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val addressLineOne: View = viewHolder.findView(
            R.id.store_address_line_one_field
        )
        addressLineOne.visibility = View.VISIBLE

        val addressLineTwo: View = viewHolder.findView(
            R.id.store_address_line_two_field
        )
        addressLineTwo.visibility = View.VISIBLE

        val distance: View = viewHolder.findView(
            R.id.store_distance_field
        )
        distance.visibility = View.VISIBLE

        val streetAddress: String? = tileInfo.subtitle
        // A null subtitle leaves both lines with whatever text they already held.
        if (streetAddress != null) {
            val viewLineOne: TextView = viewHolder.findTextView(
                R.id.store_address_line_one_field
            )
            val viewLineTwo: TextView = viewHolder.findTextView(
                R.id.store_address_line_two_field
            )
            // Trailing empty lines are dropped before picking the two address lines
            val parts: Array<String> = streetAddress.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // For example, "12 Main St\nSpringfield\n" gives two parts, one per line. A subtitle
            // without a newline leaves line two null, lines after the second are not shown, and an
            // empty subtitle drops to zero parts, so both lines become null.
            viewLineOne.text = if (parts.isNotEmpty()) parts[0] else null
            viewLineTwo.text = if (parts.size > 1) parts[1] else null
        }

        if (tileInfo.latitude != null && tileInfo.longitude != null) {
            val distanceTextView: TextView = viewHolder.findTextView(
                R.id.store_distance_field
            )
            // Without a location fix the distance text is cleared.
            distanceTextView.text = null
            // The device position comes first and the store second. The result is formatted with
            // the account's settings and upper-cased in the default locale.
            lastLocation?.let {
                val distance: Double = GeoMath.haversineDistance(
                    it.latitude,
                    it.longitude,
                    tileInfo.latitude.toDouble(),
                    tileInfo.longitude.toDouble()
                )
                distanceTextView.text = NumberFormatter.formatDistance(distance, userAccount).uppercase(Locale.getDefault())
            }

            // The row click needs both coordinates; without them any earlier listener is removed.
            val clickObject = CommonClickUtils.StoreDetailsDistanceClick(
                screenRef,
                tileInfo.latitude.toDouble(),
                tileInfo.longitude.toDouble(),
                tileInfo.chainName,
                streetAddress,
                tileInfo.locationId,
                tileInfo.chainId,
                115,
                eventLogger
            )

            // Each bind replaces the row listener, so a click carries this tile's store,
            // coordinates and ids.
            viewHolder.itemView.setOnClickListener(clickObject)
        } else {
            viewHolder.itemView.setOnClickListener(null)
        }
    }

    /**
     * Favorite state comes from ChainInfoManager's record for the chain id. A missing id, a
     * missing record or a disabled flag hides the checkbox and its frame and removes all three
     * listeners.
     */
    fun bindFavoriteCheckbox(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val chainId: String? = tileInfo.chainId
        val chainInfo: ChainInfo2? = chainId?.let {
            ChainInfoManager.getChainInfo(it)
        }

        val chainFavoriteCheckBox: CheckBox = viewHolder.findView(
            R.id.is_chain_favorite_checkbox
        ) as CheckBox
        val checkboxFrame: UserEventFrameLayout = viewHolder.findFrameLayout(
            R.id.is_chain_favorite_checkbox_frame
        ) as UserEventFrameLayout
        // Clicks on the logo and the left margin toggle the favorite checkbox.
        val imageView: ImageView = viewHolder.findImageView(R.id.chain_logo_image)
        val leftMargin: View = viewHolder.findView(R.id.clickable_left_margin)

        if (FeatureFlagHelper.isFavoriteChainsTileEnabled() && chainInfo != null) {
            chainFavoriteCheckBox.visibility = View.VISIBLE
            checkboxFrame.visibility = View.VISIBLE
            bindChainElement(checkboxFrame, chainInfo)

            // The old listener is cleared and the state set before the new listener is attached, so
            // restoring the stored value does not save or log a change.
            chainFavoriteCheckBox.setOnCheckedChangeListener(null)
            chainFavoriteCheckBox.isChecked = chainInfo.isChainFavorite
            // The listener captures this tile's chainInfo, so a toggle updates that record and no
            // other.
            chainFavoriteCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                onFavoriteChecked(chainInfo, this, buttonView, isChecked)
            }

            // One listener is shared by the margin and the logo. It calls the checkbox's
            // performClick, which toggles the state and so runs the change listener above.
            val listener = View.OnClickListener {
                onChainRowClick(chainFavoriteCheckBox, it)
            }

            leftMargin.setOnClickListener(listener)
            imageView.setOnClickListener(listener)
        } else {
            chainFavoriteCheckBox.visibility = View.GONE
            checkboxFrame.visibility = View.GONE
            chainFavoriteCheckBox.setOnCheckedChangeListener(null)
            leftMargin.setOnClickListener(null)
            imageView.setOnClickListener(null)
        }
    }

    /**
     * Attaches chain logging to the checkbox frame, which serves as the ViewLoggable here. The
     * chain identifier is the only field set on the event.
     */
    fun bindChainElement(
        frameLayout: ViewLoggable,
        chainInfo: ChainInfo2
    ) {
        val eventData = EventData(409, 3)
        eventData.chainId = chainInfo.chainIdentifier
        val params: ViewLoggable.LogElementParams = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        frameLayout.bindElement(eventData, eventLogger, params)
    }

    companion object {
        const val CHAIN_LOGO_SIZE = 30

        /**
         * The configurator is passed in as dummy only to reach its eventLogger. The flag on the
         * shared record is set and the change posted before the event logs the new selection
         * state.
         */
        private fun onFavoriteChecked(
            chainInfo: ChainInfo2,
            dummy: StoreDetailsAddressTileViewHolderConfigurator,
            view: CompoundButton,
            isFavorite: Boolean
        ) {
            chainInfo.isChainFavorite = isFavorite
            ChainInfoManager.updateAndPostFavoriteChangedEvent(chainInfo)

            val eventData = EventData(409, 35)
            eventData.chainId = chainInfo.chainIdentifier
            eventData.isSelected = isFavorite
            dummy.eventLogger.logRecord(eventData)
        }

        private fun onChainRowClick(
            chainFavoriteCheckBox: CheckBox,
            view: View
        ) {
            chainFavoriteCheckBox.performClick()
        }
    }
}
