/*
 * Collects bundle offers one at a time and grows the screen state's bundle product list. The
 * display flags passed to the constructor are applied the same way to every tile this collector
 * adds.
 */
package com.melmetro.app.products.productsfactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import app.lookbook.model.ScanTileConfiguratorBinding
import offer.OfferDetails
import offers.countItems

/**
 * Appends each loaded bundle offer to the screen state's
 * `bundleProducts` list as a `ScanTileConfiguratorBinding`.
 */
class BundleOffersCollector(
    private val model: OfferDetailsViewModel,
    private val showCount: Boolean,
    private val scanMultiplier: String,
    private val receiptLocked: Boolean
) : FlowCollector<OfferDetails?> {

    override suspend fun emit(value: OfferDetails?) {
        if (value != null) {
            model.screenState.update {
                // The list is rebuilt from `it` inside the update lambda, so a retried update
                // appends to the latest list and no tile is lost. A null list starts empty.
                val products = mutableListOf<ScanTileConfiguratorBinding>().apply {
                    it.bundleProductsValue?.let { l -> addAll(l) }
                }
                products.add(ScanTileConfiguratorBinding(
                    offer = value,
                    count = countItems(value, showCount),
                    showCount = showCount,
                    scanMultiplier = scanMultiplier,
                    receiptLocked = receiptLocked,
                    quantityAwardingLabelLocation =
                        model.remoteConfig.getQuantityAwardingLabelLocation()
                ))
                // A new list instance is stored. Three emitted offers give three tiles, in the
                // order they arrived.
                it.copy(
                    bundleProducts = products
                )
            }
        }
    }
}
