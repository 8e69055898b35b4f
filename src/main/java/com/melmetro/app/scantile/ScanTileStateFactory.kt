/*
 * Converts a TileInfoV2 into the binding the scan tile renders, combining its offer details with
 * the chain scan limit, any active countdown bonus multiplier and receipt unlock availability read
 * from global singletons.
 */
package com.melmetro.app.scantile

import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.model.discover.StoryManagerImpl
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.app.store.toOfferDetails
import com.melmetro.app.util.TileUtils
import app.lookbook.model.ScanTileConfiguratorBinding
import app.offers.countItems

fun TileInfoV2.createModelState(): ScanTileConfiguratorBinding {
  val offerDetails = toOfferDetails()
  val isChainLimited = TileUtils.isChainScanLimited(chainId)
  return ScanTileConfiguratorBinding(
    offerDetails = offerDetails,
    scanKicks = offerDetails.countItems(
      isChainLimited
    ),
    scanLimitReached = isChainLimited,
    scanMultiplier = if (countdownBonusScanMultiplier != null && CountdownBonusStore.instance.isScanBonusActive()) CountdownBonusStore.instance.formatMultiplierDouble(
      countdownBonusScanMultiplier.toDouble()
    ) else null,
    receiptLocked = StoryManagerImpl.screenGlobals.unlockReceiptManager.isUnlockAvailable()
  )
}
