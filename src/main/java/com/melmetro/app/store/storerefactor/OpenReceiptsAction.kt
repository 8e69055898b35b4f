/*
 * Starts ReceiptsActivity from the screen with an explicit intent.
 */
package com.melmetro.app.store.storerefactor

import android.content.Intent
import com.melmetro.receipts.ReceiptsActivity

internal class OpenReceiptsAction(
    private val screen: NearbyStoresScreen
) : () -> Unit {
    override fun invoke() {
        // requireContext throws if the screen is not attached to a context when this runs.
        val context = screen.requireContext()
        val intent = Intent(context, ReceiptsActivity::class.java)
        screen.startActivity(intent)
    }
}
