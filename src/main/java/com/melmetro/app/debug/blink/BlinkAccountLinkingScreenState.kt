/*
 * Holds the account linking screen's immutable UI state. Every field has a default, so building it
 * with no arguments gives an empty state that is not loading.
 */
package com.melmetro.app.debug.blink

import android.webkit.WebView
import com.microblink.core.ScanResults
import com.microblink.linking.Account

data class BlinkAccountLinkingScreenState internal constructor(
  val retailers: List<Retailer> = emptyList(),
  val linkedAccount: Account? = null,
  val scanResults: ScanResults? = null,
  val accountLinkingExceptionView: WebView? = null,
  val error: String? = null,
  val loading: Boolean = false,
  val orderUuid: String? = null,
  val remainingOrders: Int = 0,
)
