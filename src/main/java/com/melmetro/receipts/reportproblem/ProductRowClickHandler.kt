/*
 * Click callback for one product row. Each time it is invoked, it sends that reward's id to
 * onToggleAd.
 */
package com.melmetro.receipts.reportproblem

import dorlavel.ReceiptReward

internal class ProductRowClickHandler(
    private val onToggleAd: (adId: String) -> Unit,
    private val reward: ReceiptReward,
) : Function0<Unit> {
    override fun invoke() {
        onToggleAd(reward.id)
    }
}
