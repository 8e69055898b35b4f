package com.melmetro.app.store

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.application.AppConfig
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.widget.RoundImageView
import com.melmetro.app.widget.UserEventFrameLayout
import com.melmetro.app.widget.UserEventRelativeLayout
import bonuslayer.buildPelnoNoKicksAmountLayer
import app.pelnono.BonusAmountType
import app.pelnono.PelnoNoKicksAmountLayer
import app.pelnono.kicksToDollars

/**
 * Promo Tile Configurator
 * Configurator for promo receiver tiles
 *
 **/
class PromoTileConfigurator(
    context: Context?, userEventLogger: ScreenLogger?,
    listViewCoordinator: ViewabilityListener?
) :
    CarouselPromoRenderer(
        context,
        userEventLogger,
        listViewCoordinator
    ) {

    val promoTileStore: PelnoNoKicksAmountLayer = buildPelnoNoKicksAmountLayer(AppConfig.getInstance())

    companion object {
        const val PROMO_IMAGE_RADIUS = 30
    }

    /**
     * Creates the promo tile cell
     *
     * @param container     parent view
     * @param index         index of tile object in list
     * @param promoTile     tile object
     * @return view for cell. Needs to be user event logger
     */
    override fun createPromoCell(container: ViewGroup, index: Int, promoTile: TileInfoV2): ViewGroup {
        val inflater =
            LayoutInflater.from(context)
        val view: UserEventRelativeLayout =
            inflater.inflate(
                R.layout.mika_receiver_promo_tile,
                container, false
            ) as UserEventRelativeLayout
        // The index tag lets the carousel controller find this cell again by its position.
        view.tag = CarouselPromoController.tagForPosition(index)
        val kicksText: TextView = view.findViewById<TextView>(R.id.kick_amount_text)!!
        // Unknown bonus types leave the text as it is in the layout.
        when (BonusAmountType.fromValue(promoTile.bonusAmountType)) {
            BonusAmountType.FixedBonusType -> kicksText.text = promoTile.kickAmount.kicksToDollars()
            BonusAmountType.PercentBonusType -> kicksText.text = promoTile.kickAmount.toString()
            else -> {}
        }

        val bonusText: TextView = view.findViewById<TextView>(R.id.bonus_text)!!
        // The label follows the same bonus type as the amount above, so the amount and its wording
        // stay consistent.
        when (BonusAmountType.fromValue(promoTile.bonusAmountType)) {
            BonusAmountType.FixedBonusType -> bonusText.text = context.getText(R.string.mika_receiver_promo_bonus_dollar_format)
            BonusAmountType.PercentBonusType -> bonusText.text = context.getText(R.string.mika_receiver_promo_bonus)
            else -> {}
        }

        val fromText: TextView = view.findViewById<TextView>(R.id.from_friend_text)!!
        fromText.setText(context.getString(R.string.mika_receiver_promo_from_friend, promoTile.friendName))

        val descriptionTextView: TextView = view.findViewById<TextView>(R.id.description_text)!!
        descriptionTextView.text = promoTile.descriptionText

        val userImage: RoundImageView =
            view.findViewById<View>(R.id.friend_image) as RoundImageView
        // The radius is set before the image loads, so the image is drawn rounded.
        userImage.radius = PROMO_IMAGE_RADIUS
        loadImage(userImage, promoTile.friendImageUrl)
        // The cell is added to the container here as well as returned; callers must not add it a
        // second time.
        container.addView(view)
        return view
    }

    override fun onCellAttached(promoCellLayout: ViewGroup) {
        super.onCellAttached(promoCellLayout)
    }

    /**
     * Bind the promo tile by reloading the friend image of the cell
     *
     * @param carouselPromoController controller of the carousel
     * @param promoCellLayout         layout of the promo tile, if any
     * @param index                   index of tile object in list
     * @param promoTile               promo tile
     */
    override fun bindCarouselPromo(
        carouselPromoController: CarouselPromoController,
        promoCellLayout: ViewGroup?,
        index: Int,
        promoTile: TileInfoV2
    ) {
        // A null layout gives a null view, and that null is passed on to loadImage.
        val userImage = promoCellLayout?.findViewById<ImageView>(R.id.friend_image)
        loadImage(userImage, promoTile.friendImageUrl)
    }

    override fun bindPromoTile(
        promoCellLayout: ViewGroup?,
        promoTile: TileInfoV2
    ) {

    }


    /**
     * Removes the constraint key from the logging view of the tile
     */
    override fun addConstraintKey(promoCellLayout: ViewGroup?, constraintKey: String) {
        if(promoCellLayout != null) {
            // The cast assumes the cell was inflated from a logging layout, as createPromoCell
            // does.
            val userEventView: ViewLoggable = promoCellLayout as ViewLoggable
            userEventView.removeConstraint(constraintKey)
        }
    }

    /**
     * Adds the constraint key to the logging view of the tile
     *
     * @param promoCellLayout view of the displayed tile
     */
    override fun removeConstraintKey(promoCellLayout: ViewGroup?, constraintKey: String) {
        if(promoCellLayout != null) {
            val userEventView: ViewLoggable = promoCellLayout as ViewLoggable
            userEventView.addConstraint(constraintKey)
        }
    }

    /**
     * Wrapper for the base log impression
     */
    override fun logCarouselImpression(
        parentCell: UserEventFrameLayout,
        verticalListDataPos: Int,
        promoCellLayout: ViewGroup,
        dataIndex: Int,
        promoTile: TileInfoV2,
        isRowVisible: Boolean,
        isCellVisible: Boolean,
        allowRepeatableLogging: Boolean
    ) {
        // Both the impression log and the event log use the same view and the same value 180.
        val viewLoggable = promoCellLayout as ViewLoggable
        logTileImpression(
            parentCell,
            verticalListDataPos,
            viewLoggable,
            dataIndex,
            promoTile,
            isRowVisible,
            isCellVisible,
            allowRepeatableLogging,
            180,
        )

        // log tile event
        logTileEvent(
            parentCell, verticalListDataPos,
            viewLoggable, dataIndex, promoTile,
            180
        )
    }
}
