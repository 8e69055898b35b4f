/*
 * Binds one store tile in a feed list. Each bind resets the kick rows and classifies the tile as
 * nearby, online or pelmedor. It then fills the logo, name, distance, teaser, separator and the
 * kick rows for that class, and finally wires the tap, click and view-logging hooks. The
 * classification lives in the shared storeType field, which bindViewHolder sets before the
 * distance and kick-row binders read it, so those binders pick the wrong branch if called before
 * updateStoreType. Kick rows all go through bindKicksInfo, and text amounts pass through
 * formatKickText to gain a pluralized kick label. A keyword stored with setSearchKeyword is
 * attached to every later tile view event.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.feed.decoration.TileViewHolder
import analytics.EventData
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.melmetro.app.R
import com.melmetro.app.account.UserAccount
import com.melmetro.app.database.chainInfo.ChainInfoManager
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.Affiliate
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.applyRoundedBorder
import com.melmetro.app.util.dpToPx
import com.melmetro.app.util.formatKicks
import location.DistanceCalculator

/**
 * Configures the Store V2 tile layout.
 *
 * Automatically detects store type (nearby, online, or pelmedor) and displays appropriate
 * kick information and layout. Supports multiple kick types: walk-in, scan, purchase,
 * online clicks/views, and pelmedor purchases.
 */
class StoreV2TileViewHolderConfigurator(
    val context: Context,
    val userAccount: UserAccount,
    val locationNotifier: DistanceCalculator,
    val urlDispatcher: DeepLinkRouter?,

    ) : TileViewHolderConfigurator() {
    /**
     * Kept across binds; set by setSearchKeyword and read only in logTileEvent, where a null or
     * blank value leaves the search text out of the event.
     */
    private var searchKeyword: String? = null

    /**
     * Decides which distance label and which set of kick rows a tile gets; updateStoreType maps
     * each tile to one value.
     */
    enum class StoreType {
        NEARBY,
        ONLINE,
        PELMEDOR
    }

    /**
     * Instance state shared by every tile this configurator binds: it holds the type of the tile
     * bound most recently and stays NEARBY until the first bind.
     */
    private var storeType = StoreType.NEARBY

    override fun getLayoutId(): Int = R.layout.store_tile_v2

    /**
     * Loads the chain logo from chainImageUrl at a 24 dp override size, center-cropped and then
     * cut to a circle; a null item hands Glide a null URL, and nothing is loaded when the layout
     * has no chain_logo_image view.
     */
    override fun bindImage(viewHolder: TileViewHolder, item: TileInfoV2?) {
        val iv = viewHolder.findImageView(R.id.chain_logo_image)
        if (null != iv) {
            GlideApp.withView(viewHolder.itemView).asBitmap()
                .load(item?.chainImageUrl)
                .override(dpToPx(24))
                .transforms(
                    CenterCrop(),
                    CircleCrop()
                )
                .into(iv)
        }
    }

    /**
     * Clears the logo so a reused holder does not keep showing the previous tile's chain image.
     */
    override fun onViewRecycled(viewHolder: TileViewHolder) {
        clearImage(viewHolder, R.id.chain_logo_image)
    }

    /**
     * Rows are hidden first because holders are reused: the binders below only switch rows on when
     * the current tile has data for them, so a row turned on for an earlier tile would otherwise
     * stay on screen.
     */
    override fun bindViewHolder(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        // Initialize kick views
        viewHolder.findView(R.id.walkin_info).visibility = View.GONE
        viewHolder.findView(R.id.barcode_scan_info).visibility = View.GONE
        viewHolder.findView(R.id.purchase_info).visibility = View.GONE
        viewHolder.findView(R.id.receipt_scan_info).visibility = View.GONE
        viewHolder.findView(R.id.online_purchase_info).visibility = View.GONE
        viewHolder.findView(R.id.urgency_flag).visibility = View.GONE
        viewHolder.findView(R.id.pelmedor_info).visibility = View.GONE
        viewHolder.findView(R.id.pelmedor_purchase_info).visibility = View.GONE
        // Clears a pressed state that TapListener may have set while the holder showed an earlier
        // tile.
        viewHolder.itemView.isPressed = false

        // Single taps inside the horizontal scroll view are routed through TapListener to a click
        // on the whole tile; a new detector is built each bind so it refers to this holder.
        val tapGestureDetector = GestureDetector(context, TapListener(viewHolder))
        viewHolder.findView(R.id.horizontal_scroll_view)
            .setOnTouchListener { _, event ->
                tapGestureDetector.onTouchEvent(event)
                // Returning false leaves the event unconsumed, so the scroll view still handles
                // the same touch for scrolling after the detector has seen it.
                false
            }
        // Must run before bindDistanceText and bindStoreTypeInfo, which both read the storeType it
        // writes.
        updateStoreType(storeTile)
        bindChainLogoBadge(viewHolder, storeTile)
        bindChainName(viewHolder, storeTile)
        bindDistanceText(viewHolder, storeTile)
        bindTeaserText(viewHolder, storeTile)
        updateBottomSeparator(viewHolder, storeTile)
        bindStoreTypeInfo(viewHolder, storeTile)
        bindClickListener(viewHolder, storeTile)
        logTileEvent(viewHolder, storeTile)
    }

    /**
     * Pelmedor is checked before online, so a tile that matches both is treated as PELMEDOR.
     * Anything that matches neither counts as NEARBY.
     */
    fun updateStoreType(storeTile: TileInfoV2) {
        // The result overwrites the shared field on every bind, so later steps of the same bind
        // see this tile's type.
        storeType =
            when {
                Affiliate.isPelmedorStore(storeTile) -> StoreType.PELMEDOR
                Affiliate.isOnlineStore(storeTile) -> StoreType.ONLINE
                else -> StoreType.NEARBY
            }
    }

    fun updateBottomSeparator(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        // Only layoutVersion 1 hides the separator; a null version or any other number, such as 2,
        // leaves it visible.
        viewHolder.findView(R.id.bottom_separator)
            .visibility =
            if (storeTile.layoutVersion != null && storeTile.layoutVersion == 1) View.GONE else View.VISIBLE
    }

    fun bindChainName(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        val chainNameView = viewHolder.findTextView(R.id.chain_name)
        // A null chainName sets empty text, so no name from a reused holder survives; a missing
        // view skips the call.
        chainNameView?.text = storeTile.chainName
    }

    /**
     * Shows the distance to a nearby store, or a label for online and pelmeDor stores.
     */
    fun bindDistanceText(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        // Nothing is written when the layout has no distance_text view.
        viewHolder.findTextView(R.id.distance_text)?.let { distanceView ->
            distanceView.text = when (storeType) {
                StoreType.ONLINE -> distanceView.context.getString(R.string.store_tile_online_text)
                StoreType.PELMEDOR -> distanceView.context.getString(R.string.ereceipts)
                // Only nearby stores show a measured distance, computed by locationNotifier from
                // the store coordinates and formatted by NumberFormatter with the user account; if
                // latitude or longitude is null the let chain yields null and the text is cleared.
                StoreType.NEARBY ->
                    storeTile.latitude?.let { latitude ->
                        storeTile.longitude?.let { longitude ->
                            val distance = locationNotifier.distanceToStore(
                                latitude.toDouble(),
                                longitude.toDouble()
                            )
                            NumberFormatter.formatDistance(distance.toDouble(), userAccount)
                        }
                    }
            }
        }
    }

    fun bindTeaserText(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        viewHolder.findTextView(R.id.teaser_text)?.apply {
            text = storeTile.teaserText
            // Blank text such as "  " is still assigned, but the view is set gone, so it takes no
            // space in the tile.
            isVisible = storeTile.teaserText.isNullOrBlank().not()
        }
    }

    fun bindChainLogoBadge(
        viewHolder: TileViewHolder,
        storeTile: TileInfoV2
    ) {
        val chainLogo = viewHolder.findImageView(R.id.chain_logo_image)
        // Image and background are cleared here; the logo itself is loaded by bindImage.
        chainLogo.setImageDrawable(null)
        chainLogo.background = null
        // The badge needs both the feature flag and ChainInfoManager marking the chain as
        // favorite; with the flag off no tile shows a badge.
        val isFavoriteChain =
            FeatureFlagHelper.isFavoriteChainsTileEnabled()
                    && ChainInfoManager.isFavorite(storeTile.chainId)
        viewHolder.findView(R.id.favorite_chain_badge).isVisible = isFavoriteChain
    }

    fun bindOnlineKicks(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        // Check for online store website click bonus (first visit)
        val clickKicks: Int = storeTile.onlineStoreClickKickAmount ?: 0
        // The visit row needs a positive amount that is not marked completed; a null completion
        // value counts as not completed, so an amount of 50 with completion null shows the row.
        if (clickKicks > 0 && true != storeTile.onlineStoreClickKickCompleted) {
            val kickAmount = clickKicks.formatKicks()
            // The formatted number and a space come first, then the plural label whose form
            // getQuantityString picks from clickKicks, with the raw amount as its format argument.
            val onlineWalkinText = kickAmount + " " + context.getResources().getQuantityString(
                R.plurals.common_kick_amount_label,
                clickKicks, storeTile.onlineStoreClickKickAmount
            )
            val onlineWalkinInfoView = viewHolder.findView(R.id.online_store_click_info)
            bindKicksInfo(
                onlineWalkinInfoView,
                R.drawable.icon_online_store_click_blue,
                R.string.kicks_activity_online_visit,
                onlineWalkinText
            )
        }

        // Check for online offer clicks
        val onlineOfferClicks: Int = storeTile.onlineStoreTotalAvailableOnlineOfferKicks ?: 0
        // A null total was turned into 0 above, so the offer row appears only for a positive
        // total.
        if (onlineOfferClicks > 0) {
            val kickAmount = onlineOfferClicks.formatKicks()
            val onlineOfferClickText = kickAmount + " " + context.getResources()
                .getQuantityString(
                    R.plurals.common_kick_amount_label,
                    onlineOfferClicks,
                    storeTile.onlineStoreTotalAvailableOnlineOfferKicks
                )
            val onlineOfferClickInfoView = viewHolder.findView(R.id.online_offer_click_info)
            bindKicksInfo(
                onlineOfferClickInfoView,
                R.drawable.icon_online_offer_click_blue,
                R.string.kicks_activity_online_view,
                onlineOfferClickText
            )
        }

        val urgencyFlagText: String? = storeTile.onlineStorePriceHighlightFlagText
        // The urgency flag needs non-blank text and the feature flag; showHighlights also turns
        // the online purchase amount purple below.
        val showHighlights: Boolean =
            (!urgencyFlagText.isNullOrBlank() && FeatureFlagHelper.isUrgencyFlagsEnabled())
        if (showHighlights) {
            val fullHighlight: TextView? = viewHolder.findTextView(R.id.urgency_flag)
            fullHighlight?.apply {
                text = storeTile.onlineStorePriceHighlightFlagText
                // The badge is tinted with the same purple that bindKicksInfo uses for highlighted
                // amounts.
                backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.purple
                        )
                    )
                // The flag was hidden at the start of bindViewHolder, so it stays hidden whenever
                // showHighlights is false.
                isVisible = true
            }
        }

        // Check for online purchases - display price amount in kicks
        val onlinePurchaseText: String? = storeTile.onlineStorePurchaseKickAmountText
        // The text goes through formatKickText, so "120" gains a plural label while text like "2%"
        // is shown as given.
        if (!onlinePurchaseText.isNullOrBlank()) {
            val view = viewHolder.findView(R.id.online_purchase_info)
            // The amount is highlighted when the tile enables price highlight or the urgency flag
            // is showing.
            view?.let { view ->
                bindKicksInfo(
                    view,
                    R.drawable.store_v2_icon_online_purchase,
                    R.string.kicks_activity_online_purchase,
                    formatKickText(onlinePurchaseText),
                    (storeTile.onlineStoreEnablePriceHighlight == true || showHighlights)
                )
                view.findViewById<TextView>(R.id.purchases_strikethrough_amount)?.apply {
                    text = storeTile.onlineStoreStrikePrice
                    paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                    // The crossed-out price appears only when onlineStoreStrikePrice is non-blank.
                    isVisible = storeTile.onlineStoreStrikePrice.isNullOrBlank().not()
                }
            }
        }
    }

    fun bindNearbyKicks(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        val walkinKickAmount = storeTile.walkinKickAmount

        // The walk-in row needs a positive base amount; null or 0 leaves it hidden from the reset.
        if (walkinKickAmount != null && walkinKickAmount > 0) {
            val bonusWalkinKicks = storeTile.countdownBonusWalkinKicks
            // A bonus counts only when the tile carries a positive bonus amount and
            // CountdownBonusStore reports the walk-in bonus as running.
            val walkinBonusActive = bonusWalkinKicks != null && bonusWalkinKicks > 0 &&
                    CountdownBonusStore.isWalkinBonusActive()

            var walkinText: String?

            if (walkinBonusActive) {
                // Bonus is active: show base plus bonus amount
                walkinText =
                    walkinKickAmount.formatKicks() + "+" +
                            bonusWalkinKicks.formatKicks()
            } else if (storeTile.bonusWalkinKicksAvailable == true) {
                // Bonus offered but not running: quantity 2 forces the plural form and the amount
                // carries a trailing "+", so a base of 25 fills the plural string with "25+".
                walkinText =
                    context.getResources().getQuantityString(
                        R.plurals.common_kick_amount_string, 2,
                        (walkinKickAmount.formatKicks() + "+")
                    )
            } else {
                // Plain case: the quantity is the base amount itself, so 1 selects the singular
                // form and 25 the plural.
                walkinText = context.getResources().getQuantityString(
                    R.plurals.common_kick_amount_string, walkinKickAmount,
                    walkinKickAmount.formatKicks()
                )
            }

            val walkinInfoView = viewHolder.findView(R.id.walkin_info)
            // walkinBonusActive makes the amount purple and gives the row its purple shadow.
            bindKicksInfo(
                walkinInfoView,
                R.drawable.store_v2_icon_walkin,
                R.string.kicks_activity_walkin,
                walkinText,
                walkinBonusActive
            )
        }

        val barcodeScanKicks = storeTile.scanKickAmount
        if (barcodeScanKicks != null && barcodeScanKicks > 0) {
            val bonusScanMultiplier = storeTile.countdownBonusScanMultiplier
            // Same two-part rule as the walk-in bonus: a positive multiplier and an active scan
            // bonus.
            val scanBonusActive = bonusScanMultiplier != null && bonusScanMultiplier > 0 &&
                    CountdownBonusStore.isScanBonusActive()

            val barcodeScanText =
                barcodeScanKicks.formatKicks() + " " +
                        context.getResources().getQuantityString(
                            R.plurals.common_kick_amount_label,
                            barcodeScanKicks, storeTile.scanKickAmount
                        )
            val barcodeInfoView = viewHolder.findView(R.id.barcode_scan_info)
            barcodeInfoView?.let { barcodeInfoView ->
                bindKicksInfo(
                    barcodeInfoView,
                    R.drawable.store_v2_icon_barcode,
                    R.string.kicks_activity_scan,
                    barcodeScanText,
                    scanBonusActive
                )

                // Show bonus multiplier only when active
                val bonusMultiplierView: TextView? =
                    barcodeInfoView.findViewById<TextView>(R.id.bonus_multiplier)
                // The multiplier text is always written, with 0.0 when the tile has none, but the
                // view shows only while the scan bonus is active.
                if (bonusMultiplierView != null) {
                    bonusMultiplierView.text = CountdownBonusStore
                        .formatMultiplierDouble(bonusScanMultiplier ?: 0.0)
                    bonusMultiplierView.isVisible = scanBonusActive
                }
            }
        }

        // Check for in-store purchases
        val purchaseText = storeTile.purchaseKickAmountText
        if (purchaseText.isNullOrBlank().not()) {
            var formattedPurchase = purchaseText

            // The linked-card highlight needs both the tile's highlight field and the
            // elevated-kicks feature flag.
            val highlightLinkedCard =
                storeTile.linkedCardPriceHighlight == true &&
                        FeatureFlagHelper.isHighlightElevatedK4pKicksEnabled()

            val purchaseInfoView = viewHolder.findView(R.id.purchase_info)
            purchaseInfoView?.let { purchaseInfoView ->
                val icon =
                    if (storeTile.chainId.equals(ChainInfoManager.chainSourceKey)) {
                        // Tiles whose chainId equals ChainInfoManager.chainSourceKey get the QR
                        // icon; every other chain gets the linked-card icon.
                        R.drawable.ic_qr_icon_16px
                    } else {
                        R.drawable.store_v2_icon_linked_card
                    }
                bindKicksInfo(
                    purchaseInfoView,
                    icon,
                    R.string.kicks_activity_purchase,
                    formatKickText(formattedPurchase), highlightLinkedCard
                )
                purchaseInfoView.findViewById<TextView>(R.id.purchases_strikethrough_amount)
                    ?.apply {
                        text = storeTile.linkedCardStrikePrice
                        paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                        // The crossed-out price needs non-blank text and the same feature flag, so
                        // with the flag off no linked-card strike price appears.
                        isVisible =
                            storeTile.linkedCardStrikePrice.isNullOrBlank().not() &&
                                    FeatureFlagHelper.isHighlightElevatedK4pKicksEnabled()
                    }
            }
        }

        // Check for receipt scans - numeric or text kick amounts
        val receiptKicksText = storeTile.receiptKickAmountText
        if (receiptKicksText.isNullOrBlank().not()) {
            var formattedReceipt: String

            // A string that parses as an Int, such as "5", becomes formatKicks(5) plus the label
            // for quantity 5; anything else, such as "5 kicks", goes to formatKickText, which
            // returns it unchanged unless it holds a '/'.
            if (receiptKicksText.toIntOrNull() != null) {
                // Receipt kick amount is numeric value, for example "5"
                if (receiptKicksText.contains("kick", true)) {
                    formattedReceipt = formatKickText(receiptKicksText)
                } else {
                    formattedReceipt =
                        (receiptKicksText.toInt().formatKicks() + " " +
                                context.getResources().getQuantityString(
                                    R.plurals.common_kick_amount_label,
                                    receiptKicksText.toInt(),
                                    storeTile.receiptKickAmountText
                                ))
                }
            } else {
                //  Receipt kick amount is string value, for example:"5 kicks"
                formattedReceipt = formatKickText(receiptKicksText)
            }
            val receiptInfoView = viewHolder.findView(R.id.receipt_scan_info)
            // The receipt row keeps the default bonusTriggered of false, so its amount is always
            // blue with no shadow.
            bindKicksInfo(
                receiptInfoView,
                R.drawable.store_v2_icon_receipt,
                R.string.kicks_activity_receipt,
                formattedReceipt
            )
        }
    }

    /**
     * Shows a kick row and fills its icon, description and amount text; a null row makes the call
     * do nothing. With bonusTriggered the amount is purple, otherwise the app blue.
     */
    @Suppress("SameParameterValue")
    fun bindKicksInfo(
        kicksInfo: View?,
        icon: Int,
        descriptionText: Int,
        amount: String?,
        bonusTriggered: Boolean = false
    ) {
        kicksInfo?.let { kicksInfo ->
            kicksInfo.visibility = View.VISIBLE
            // Child views are found by the shared IDs icon, description and kicks_amount inside
            // the given row; a row lacking one of them skips that part.
            val iconView: ImageView? = kicksInfo.findViewById<ImageView>(R.id.icon)
            iconView?.setImageResource(icon)
            val descView: TextView? = kicksInfo.findViewById<TextView>(R.id.description)
            descView?.setText(descriptionText)
            val amountView = kicksInfo.findViewById<TextView>(R.id.kicks_amount)
            amountView?.let { amountView ->
                amountView.text = amount
                // Set text color - purple only when bonus triggered, blue otherwise
                amountView.setTextColor(
                    amountView.context.getColor(
                        if (bonusTriggered) R.color.purple else R.color.melmetroBlue
                    )
                )
            }

            // Apply card styling, with a purple accent when a bonus is triggered
            kicksInfo.applyRoundedBorder(
                kicksInfo.context.getColor(R.color.gray_1_of_7),
                7,
                dropShadowAlphaDp = if (bonusTriggered) 2 else 0,
                dropShadowColor = kicksInfo.context.getColor(R.color.purple)
            )
        }
    }


    fun bindPelmedorInfo(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        // Urgency flag text also turns on the kick amount highlights
        val urgencyFlagText: String? = storeTile.onlineStorePriceHighlightFlagText
        // Same urgency rule as in bindOnlineKicks, but here it only feeds the amount highlight;
        // this path never shows the urgency_flag view.
        val showHighlights: Boolean =
            (!urgencyFlagText.isNullOrBlank() && FeatureFlagHelper.isUrgencyFlagsEnabled())

        // Check for online purchases (pelmeDor store info) - display price amount in kicks
        val productPurchaseText: String? = storeTile.productReceiptKickAmountText
        // pelmeDor rows need the feature flag as well as non-blank amount text. With the flag off,
        // an pelmeDor store shows no kick rows.
        if (!productPurchaseText.isNullOrBlank()
            && FeatureFlagHelper.isBlinkPelmedorEnabled()
        ) {
            // The product amount is the raw text followed by the kicks string, without
            // formatKickText, so "30" shows as "30" and that string regardless of count.
            val view = viewHolder.findView(R.id.pelmedor_info)
            view?.apply {
                // Product receipt kicks
                storeTile.productReceiptKickAmountText?.takeIf(String::isNotBlank)?.let {
                    bindKicksInfo(
                        this,
                        R.drawable.pelmedor_gray_icon,
                        R.string.kicks_activity_online_purchase,
                        "${storeTile.productReceiptKickAmountText} ${context.getString(
                            R.string.kicks)}",
                        storeTile.onlineStoreEnablePriceHighlight == true || showHighlights
                    )
                }

                // Strikethrough price
                findViewById<TextView>(R.id.purchases_strikethrough_amount)?.apply {
                    text = storeTile.onlineStoreStrikePrice
                    paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                    // Visibility follows the product amount text rather than
                    // onlineStoreStrikePrice.
                    isVisible =
                        !storeTile.productReceiptKickAmountText.isNullOrBlank()
                }
            }
        }

        val retailerPurchaseText: String? = storeTile.retailerReceiptKickAmountText
        if (!retailerPurchaseText.isNullOrBlank()
            && FeatureFlagHelper.isBlinkPelmedorEnabled()
        ) {
            val view = viewHolder.findView(R.id.pelmedor_purchase_info)
            view?.apply {
                // Retailer receipt kicks
                storeTile.retailerReceiptKickAmountText?.takeIf(String::isNotBlank)?.let {
                    // The retailer amount goes through NumberFormatter.formatKicks with the
                    // context, then formatKickText, which adds a label only when the result is a
                    // plain integer or starts with one before a '/'.
                    bindKicksInfo(
                        this,
                        R.drawable.pelmedor_gray_icon,
                        R.string.eReceipts,
                        formatKickText(
                            NumberFormatter.formatKicks(
                                storeTile.retailerReceiptKickAmountText!!,
                                context
                            )
                        ),
                        storeTile.onlineStoreEnablePriceHighlight == true || showHighlights
                    )
                }

                // Strikethrough price
                findViewById<TextView>(R.id.purchases_strikethrough_amount)?.apply {
                    text = storeTile.onlineStoreStrikePrice
                    paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                    isVisible = !storeTile.retailerReceiptKickAmountText.isNullOrBlank()
                }
            }
        }
    }

    /**
     * Turns a kick amount string into display text: "120" becomes formatKicks(120), a space and
     * the label for 120; "50/visit" becomes "50", a space, the label for 50, then "/visit", with
     * that number left unformatted; text such as "Up to 5%" comes back unchanged.
     */
    fun formatKickText(purchaseText: String): String {
        var formattedPurchase = purchaseText
        if (purchaseText.toIntOrNull() != null) {
            val purchaseKicks = purchaseText.toInt()
            formattedPurchase =
                purchaseKicks.formatKicks() + " " +
                        context.getResources().getQuantityString(
                            R.plurals.common_kick_amount_label,
                            purchaseKicks, purchaseKicks
                        )
        } else if (purchaseText.contains('/')) {
            val parts = purchaseText.split('/')
            // The text before the first slash must parse as an Int; "abc/def" keeps its original
            // form.
            if ((parts.size > 1) && parts[0].toIntOrNull() != null) {
                formattedPurchase =
                    (parts[0] + " " +
                            context.getResources().getQuantityString(
                                R.plurals.common_kick_amount_label,
                                parts[0].toInt(), parts[0].toInt()
                            ) +
                            "/" + parts[1])
            }
        }
        // If the amount is not a number, return the original text
        return formattedPurchase
    }

    /**
     * Dispatches on storeType, so updateStoreType must have run for this tile first; exactly one
     * of the three row sets is bound per tile.
     */
    fun bindStoreTypeInfo(viewHolder: TileViewHolder, storeTile: TileInfoV2) {
        when (storeType) {
            StoreType.ONLINE -> bindOnlineKicks(viewHolder, storeTile)
            StoreType.PELMEDOR -> bindPelmedorInfo(viewHolder, storeTile)
            StoreType.NEARBY -> bindNearbyKicks(viewHolder, storeTile)
        }
    }

    /**
     * Turns a single tap into a pressed look and a click on the whole tile, which reaches the
     * listener set in bindClickListener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class TapListener(
        private val viewHolder: TileViewHolder,
    ) : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            viewHolder.itemView.isPressed = true
            viewHolder.itemView.performClick()
            // The touch listener ignores this result and returns false itself, so the value has no
            // effect on scrolling.
            return false
        }
    }

    fun bindClickListener(
        viewHolder: TileViewHolder,
        storeTile: TileInfoV2,
    ) {
        // Replaces any listener from an earlier bind; urlDispatcher may be null and is passed on
        // as is.
        viewHolder.itemView.setOnClickListener(
            CommonClickUtils.StoreTileClickListener(urlDispatcher, storeTile)
        )
    }

    fun logTileEvent(
        viewHolder: TileViewHolder,
        storeTile: TileInfoV2,
    ) {
        val eventData = EventData(98, 4)
        eventData.setDealId(storeTile.dealId)
        eventData.setVerticalListDataPos(storeTile.dataPos)
        eventData.setChainId(storeTile.chainId)
        eventData.setLocationId(storeTile.locationId)
        // The online value comes from Affiliate.isOnlineStore, not from storeType, so a pelmedor
        // tile that also passes the online check is logged as online.
        eventData.setIsOnlineStore(Affiliate.isOnlineStore(storeTile))
        // The keyword applies to every tile bound after setSearchKeyword, not only to one.
        if (searchKeyword.isNullOrBlank().not()) {
            eventData.setSearchText(searchKeyword)
        }
        // Linked-card fields are logged only when the purchase text is non-blank; the highlight
        // and strike price also need the elevated-kicks flag, and the highlight is set only when
        // true, never as false.
        storeTile.purchaseKickAmountText?.takeIf(String::isNotBlank)?.let {
            eventData.setLinkedCardCurrentPrice(storeTile.purchaseKickAmountText)
            if (FeatureFlagHelper.isHighlightElevatedK4pKicksEnabled()) {
                if (storeTile.linkedCardPriceHighlight == true) {
                    eventData.setLinkedCardPriceHighlight(true)
                }
                storeTile.linkedCardStrikePrice
                    ?.takeIf(String::isNotBlank)
                    ?.let(eventData::setLinkedCardStrikePrice)
            }
        }
        val logElementParams: ViewLoggable.LogElementParams =
            ViewLoggable.LogElementParams()
        applyEventCoordinators(logElementParams)
        logElementParams.headerView = viewHolder.itemView
        // actionId is the holder's layout position at bind time, so the same tile logs a different
        // value if it moves in the list.
        logElementParams.actionId = viewHolder.layoutPosition
        // This cast requires the tile's root view to implement ViewLoggable; if it does not, it
        // throws a ClassCastException during bind.
        val viewLoggable = viewHolder.itemView as ViewLoggable
        viewLoggable.bindElement(eventData, eventLogger, logElementParams)
    }

    fun setSearchKeyword(searchKeyword: String) {
        // Stays in effect for all later binds; since null is not accepted here, only a blank
        // string stops the keyword from being logged.
        this.searchKeyword = searchKeyword
    }
}
