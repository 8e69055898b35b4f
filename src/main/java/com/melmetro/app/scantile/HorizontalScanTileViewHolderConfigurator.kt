/*
 * Builds and binds a Compose scan tile inside a list item, and estimates the tile's height before
 * layout. Both binding and height estimation go through getModelState, which turns a TileInfoV2
 * into a ScanTileConfiguratorBinding and wires click, impression and positioning callbacks into
 * it. Clicks open offer details through a weakly held screen and log an event that includes age
 * eligibility. Impressions log a similar event without it. Position callbacks feed a view model
 * that the whole activity shares.
 */
package com.melmetro.app.scantile

import android.view.View
import android.view.ViewGroup
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import analytics.EventData
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.ComposeTileViewHolderConfigurator
import com.melmetro.app.util.ScanClickUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.dpToPxRounded
import com.melmetro.compose.store.ScanTile
import com.melmetro.compose.theme.MelmetroTheme
import app.lookbook.model.ScanTileConfiguratorBinding
import app.lookbook.model.ViewPositionInfo
import com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel
import java.lang.ref.WeakReference
import app.model.kickrate.KickRateStatus as QuantityAwardingLabelLocationStateHolder
import app.offers.getQuantityText
import app.feed.decoration.TileViewHolder
import app.util.TypeMapper

/**
 * Configurator for single horizontal scan tile
 */
internal class HorizontalScanTileViewHolderConfigurator(
  val appScreen: AppScreen,
  val screenGlobals: ScreenGlobals,
  val ageVerificationController: AgeVerificationController,
  val remoteConfig: MelmetroRemoteConfig
) : ComposeTileViewHolderConfigurator<ScanTileConfiguratorBinding>() {
  /**
   * Held weakly so the click lambda stored in tile state does not keep the screen alive, and get()
   * can return null once the screen is gone.
   */
  val screenRef: WeakReference<AppScreen> = WeakReference(appScreen)
  /**
   * Read once at construction, so every tile bound by this instance gets the same label location.
   */
  val stateHolder: QuantityAwardingLabelLocationStateHolder =
      remoteConfig.getQuantityLabelLocation()

  /**
   * Scoped to the activity, so every configurator in that activity shares one instance.
   */
  private val quantityAwardingViewModel: QuantityAwardingIntroductionViewModel =
      ViewModelProvider(appScreen.requireActivity())[QuantityAwardingIntroductionViewModel::class.java]

  /**
   * Uses the same state as binding but with a null view holder, which only changes the callbacks,
   * and estimation never runs them.
   */
  fun estimateHeight(currentTile: TileInfoV2): Int {
    // base height, one line height per charsPerLine title characters, plus extra rows for the
    // scan kicks header and the quantity callout
    val modelState = getModelState(currentTile, null)
    val additionalPadding = baseHeight + 0
    val textLength = modelState.offerDetails.title.length
    // Worked example: a 40-character title gives 40 / 15f = 2.67, truncated to 2 lines, so 179 +
    // 38 = 217. A non-zero scanKicks adds 24 (241) and a quantity callout adds another 24 (265).
    val lines = (textLength / charsPerLine).toInt()
    val padding = additionalPadding + (lines * lineHeight)
    val scanKicks = modelState.scanKicks
    // A null or zero kick count adds no header row.
    val hasScanKickInHeader = scanKicks != null && scanKicks.toInt() != 0
    val updatedPadding = if (hasScanKickInHeader) padding + extraPadding else padding
    val hasCallout = modelState.offerDetails.getQuantityText() != null
    val finalPadding = if (hasCallout) updatedPadding + extraPadding else updatedPadding

    return finalPadding
  }

  val tag: String = "ComposableMultiTileViewHolderConfigurator"

  override val content: @Composable (ScanTileConfiguratorBinding) -> Unit = { state ->
    MelmetroTheme {
      Surface {
        ScanTile(state)
      }
    }
  }

  val baseHeight = 179
  val lineHeight = 19
  val charsPerLine = 15f
  val extraPadding = 24

  private fun getModelState(currentTile: TileInfoV2, viewHolder: TileViewHolder?): ScanTileConfiguratorBinding {
    return currentTile.createModelState().apply {
      quantityAwardingLabelLocation = stateHolder
      // With a null view holder, as during height estimation, the click passes a null view and
      // logs position 0.
      onClick = {
        val onClickListener: View.OnClickListener = ScanClickUtils.OfferDetailsScreenOnClickListener(
          currentTile, screenRef.get()
        )
        onClickListener.onClick(viewHolder?.itemView)
        trackScanEventWithAge(currentTile, viewHolder?.bindingAdapterPosition ?: 0)
      }
      onImpression = {
        trackScanEvent(currentTile, viewHolder?.bindingAdapterPosition ?: 0)
      }
      // Only quantity-awarding intro tiles report their drawn position, and other tiles get no
      // draw callback.
      onViewDrawDone = if (currentTile.isQuantityAwardingIntro) ::onViewDrawDone else null
      onGloballyPositioned = ::onGloballyPositioned
    }
  }

  private fun trackScanEvent(currentTile: TileInfoV2, adapterDataIndex: Int) {
    // send impression event
    val eventData = EventData(
        145,
        3
    )
    eventData.productFamilyId = currentTile.productFamilyId
    eventData.productHierarchyId = currentTile.productHierarchyId
    eventData.scanMissionId = currentTile.scanMissionId
    eventData.numKicks = currentTile.kickAmount
    eventData.horizontalListDataPos = adapterDataIndex
    eventData.widgetType = TypeMapper.mapTypeToCode(currentTile.widgetType)

    // numScanKicks stays unset when there is no kick amount, and a completed scan reports 0 kicks
    // instead of the amount.
    if (currentTile.kickAmount != null) {
      eventData.numScanKicks = if (currentTile.scanCompleted) 0 else currentTile.kickAmount
    }

    eventLogger.logEvent(eventData)
  }

  private fun trackScanEventWithAge(currentTile: TileInfoV2, adapterDataIndex: Int) {
    val eventData =
      EventData(
        145,
        4
          )
    eventData.productFamilyId = currentTile.productFamilyId
    // Only the click event carries age eligibility and receipt kick data, and the impression event
    // has neither.
    eventData.minimumAgeEligibility = ageVerificationController.checkTileAge(currentTile)
    eventData.productHierarchyId = currentTile.productHierarchyId
    eventData.scanMissionId = currentTile.scanMissionId
    eventData.numKicks = currentTile.kickAmount
    eventData.horizontalListDataPos = adapterDataIndex
    eventData.widgetType = TypeMapper.mapTypeToCode(currentTile.widgetType)

    if (currentTile.kickAmount != null) {
      eventData.numScanKicks = if (currentTile.scanCompleted) 0 else currentTile.kickAmount
    }
    TileUtils.logReceiptKicks(currentTile, eventData)

    eventLogger.logEvent(eventData)
  }

  private fun onGloballyPositioned() {
    quantityAwardingViewModel.markScrolled()
  }

  private fun onViewDrawDone(info: ViewPositionInfo) {
    quantityAwardingViewModel.addInfo(info)
  }

  override fun bindViewHolder(viewHolder: TileViewHolder?, currentTile: TileInfoV2?) {
    // Marked non-recyclable so RecyclerView keeps this holder instead of reusing it for other
    // tiles.
    viewHolder?.setIsRecyclable(false)
    if (currentTile != null) {
      // debug message, built but not logged
      "onBindViewHolder: ${currentTile.title}"

      val modelState = getModelState(currentTile, viewHolder)

      composeView?.apply {
        // Only changes existing layout params, so a view without params keeps none. Width is fixed
        // at 172dp converted to pixels, and height follows the content.
        this.layoutParams = this.layoutParams?.apply {
          this.width = 172.dp.value.dpToPxRounded()
          this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
      }

      composeView?.setContent {
        content(modelState)
      }
    }
  }
}
